/*
 * Persists set-top box registrations, per-box channel and channel-list metadata, and per-channel
 * event schedules as binary files, and parses them back. Writers fill a ByteBuffer through write*
 * helpers that first check that a whole record fits; on -1 the caller flushes the buffer to the
 * FileChannel and writes the record again. Readers load a whole file into one buffer and walk it
 * with readInt, readLong and readString, which throw IOException on overrun or on a negative
 * value. Files: stbs.list at the internal root, stb.data under the box's uuid directory on
 * internal storage, and one file per channel under the uuid directory on external storage.
 */
package unnamed;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCChannelList;
import com.solvolia.rc.RCChannelListEntry;
import com.solvolia.rc.RCEvent;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

import mhwp.nds.rc.RCChannelImpl;
import mhwp.nds.rc.RCChannelListImpl;
import mhwp.nds.rc.RCEventImpl;
import mhwp.nds.rc.RCRegisteredSTBImpl;
import mhwp.nds.rc.cache.CacheStorageHelper;
import mhwp.nds.rc.cache.bin.BinStbCache;

/**
 * Strings on disk are a 4-byte length followed by two bytes per char, written through a CharBuffer
 * view. Ints and longs are big-endian, the ByteBuffer default. Every reader must consume fields in
 * exactly the order the matching writer produced them.
 */
public final class StbCacheFiles {

	/**
	 * Per-box metadata file, kept in the box's uuid directory on internal storage; deleteStbData
	 * also uses it to locate that directory.
	 */
	private static final String STB_DATA_FILE = "stb.data";

	/**
	 * Orders events by start time in milliseconds; comparing instead of subtracting keeps the sign
	 * right for any two longs. Equal start times compare as 0, so a TreeSet built on this
	 * comparator keeps only the first such event added.
	 */
	public static final Comparator<RCEvent> EVENT_START_ORDER = new Comparator<RCEvent>() {
		public int compare(final RCEvent e1, final RCEvent e2) {
			final long t1 = e1.getStartDate().getTime();
			final long t2 = e2.getStartDate().getTime();
			return (t1 < t2) ? -1 : ((t1 == t2) ? 0 : 1);
		}
	};

	static ByteBuffer SMALL_BUFFER = ByteBuffer.allocate(4096);
	/**
	 * Reused by every commitChannel call, which clears it first; a single event record must fit in
	 * its 32768 bytes.
	 */
	private static ByteBuffer LARGE_BUFFER = ByteBuffer.allocate(32768);
	/**
	 * Reused by saveStbs and cleared at the start of each call, so its contents carry no meaning
	 * between calls.
	 */
	private static ByteBuffer STB_BUFFER = ByteBuffer.allocate(1024);

	/**
	 * Computes the buffer size required to store the given string. A string is
	 * represented by a int (size) and the characters
	 * 
	 * @param str
	 *            The given string
	 * @return The size of the buffer required to hold the given string
	 */
	private static int stringSize(final String str) {
		// Null counts as an empty string, matching writeString, which writes "" for null. Example:
		// "abc" needs 4 + 3*2 = 10 bytes.
		return (str != null) ? str.length() * 2 + 4 : 4;
	}

	/**
	 * Writes an integer in the given buffer. If the write fails (e.g. buffer
	 * full) the method returns -1 immediatly without changing the buffer
	 * position
	 * 
	 * @return The new buffer position after the write or -1 if the write could
	 *         not be performed
	 */
	private static int writeInt(final int i, final ByteBuffer buffer) {
		// Capacity rather than limit is the bound, so callers clear the buffer before filling it.
		if ((buffer.position() + 4) > buffer.capacity()) {
			Logger.log(1, "IOUtils.write() SIZE ::: 4C:" + buffer.capacity() + " P:" + buffer.position());
			return -1;
		}
		buffer.putInt(i);
		return buffer.position();
	}

	/**
	 * Same contract as writeInt for an 8-byte long: it returns -1 and leaves the position
	 * untouched when fewer than 8 bytes remain.
	 */
	private static int writeLong(final long l, final ByteBuffer buffer) {
		if ((buffer.position() + 8) > buffer.capacity()) {
			return -1;
		}
		buffer.putLong(l);
		return buffer.position();
	}

	/**
	 * Writes a string (4 bytes length plus 2 bytes per character) into the
	 * given buffer at the buffer current position.
	 * 
	 * @param s
	 *            String to write
	 * @param buffer
	 *            Target buffer. If the write opeation fails the buffer position
	 *            remains unchanged.
	 * @return the new position or -1 if not enough space remained
	 */
	private static int writeString(String s, final ByteBuffer buffer) {
		if (s == null) {
			s = "";
		}
		// The full size is checked up front so a length prefix is never written without its
		// characters.
		final int required = stringSize(s);
		if ((buffer.position() + required) > buffer.capacity()) {
			return -1;
		}
		// This writeInt cannot fail, because the check above already covered its 4 bytes.
		buffer.position(writeInt(s.length(), buffer));
		final int pos = buffer.position();
		// asCharBuffer creates a view that starts at the current position, and its put does not
		// move this buffer, hence the explicit advance below.
		buffer.asCharBuffer().put(s);
		// pos already sits after the length, so the string ends at pos + 2*length; for "abc"
		// written at 0, pos is 4 and the result is 10.
		return buffer.position(pos + required - 4).position();
	}

	private static int writeChannel(final RCChannel ch, final ByteBuffer buffer) {
		final RCChannelImpl c = (RCChannelImpl) ch;

		// All four strings are checked together so a channel record is written whole or not at
		// all. The write order below must match loadStbData's reads: name, locator, logo URI,
		// hash.
		if ((stringSize(c.getLocator()) + stringSize(c.getName()) + stringSize(c.getLogoURI()) + stringSize(c.getHash())
		    + buffer.position()) > buffer.capacity()) {
			return -1;
		}

		buffer.position(writeString(c.getName(), buffer));
		buffer.position(writeString(c.getLocator(), buffer));
		buffer.position(writeString(c.getLogoURI(), buffer));
		buffer.position(writeString(c.getHash(), buffer));

		return buffer.position();
	}

	/**
	 * Record layout: name, synopsis, event id, start and end millis, attribute count, then
	 * key/value string pairs; readEvent reads the fields in that order.
	 */
	private static int writeEvent(final RCEvent evt, final ByteBuffer b) {
		final RCEventImpl e = (RCEventImpl) evt;
		int required = 4; // nb attributes
		final Hashtable<String, String> attrs = e.getAttributes();
		if (!attrs.isEmpty()) {
			final Iterator<String> itV = attrs.values().iterator();
			// The size pass walks the key and value views in step, as the write loop below does.
			for (final Iterator<String> itK = attrs.keySet().iterator(); itK.hasNext();) {
				required += stringSize(itK.next());
				required += stringSize(itV.next());
			}
		}
		required += stringSize(e.getName());
		required += stringSize(e.getSynopsis());
		required += stringSize(e.getEventId());
		e.getEndDate().getTime();
		e.getStartDate().getTime();
		required += 8; // startdate
		required += 8; // enddate

		// Nothing is written unless the whole event, attributes included, fits.
		if ((required + b.position()) > b.capacity()) {
			return -1;
		}

		b.position(writeString(e.getName(), b));
		b.position(writeString(e.getSynopsis(), b));
		b.position(writeString(e.getEventId(), b));
		b.position(writeLong(e.getStartDate().getTime(), b));
		b.position(writeLong(e.getEndDate().getTime(), b));

		final Hashtable<String, String> aa = e.getAttributes();
		// The count goes first so that readAttributes knows how many pairs follow; an empty table
		// writes just the 0.
		b.position(writeInt(aa.size(), b));
		final Iterator<String> itV = aa.values().iterator();
		for (final Iterator<String> itK = aa.keySet().iterator(); itK.hasNext();) {
			b.position(writeString(itK.next(), b));
			b.position(writeString(itV.next(), b));
		}

		return b.position(b.position()).position();
	}

	private static int writeChannelList(final RCChannelList list, final ByteBuffer buffer) {
		final RCChannelListImpl ch = (RCChannelListImpl) list;

		// Layout: name, list id, hash, entry count, then each entry's number and its channel's
		// locator; readChannelList consumes the same order.
		int required = stringSize(ch.getName()) + stringSize(ch.getChannelListId()) + stringSize(ch.getHash());
		final List<RCChannelListEntry> li = ch.getChannelEntries();
		li.size();

		required += 4; // nb entries
		for (final Iterator<RCChannelListEntry> it = li.iterator(); it.hasNext();) {
			// Each entry costs 4 bytes for its number plus its locator string.
			required += 4 + stringSize(it.next().getChannel().getLocator()); // number and locator
		}

		if ((buffer.position() + required) > buffer.capacity()) {
			return -1;
		}

		buffer.position(writeString(ch.getName(), buffer));
		buffer.position(writeString(ch.getChannelListId(), buffer));
		buffer.position(writeString(ch.getHash(), buffer));

		final List<RCChannelListEntry> lst = ch.getChannelEntries();
		buffer.position(writeInt(lst.size(), buffer));

		for (final Iterator<RCChannelListEntry> it = lst.iterator(); it.hasNext();) {
			final RCChannelListEntry cle = it.next();
			buffer.position(writeInt(cle.getNumber(), buffer));
			buffer.position(writeString(cle.getChannel().getLocator(), buffer));
		}
		return buffer.position();
	}

	/**
	 * Layout: uuid, name, registration millis; loadStbs reads uuid before name.
	 */
	private static int writeStb(final RCRegisteredSTBImpl stb, final ByteBuffer buffer) {

		// The 8 covers the registration timestamp.
		if ((stringSize(stb.getStbName()) + stringSize(stb.getUuid()) + 8 + buffer.position()) > buffer.capacity()) {
			return -1;
		}

		buffer.position(writeString(stb.getUuid(), buffer));
		buffer.position(writeString(stb.getStbName(), buffer));
		buffer.position(writeLong(stb.getRegistrationDate().getTime(), buffer));
		return buffer.position();

	}

	/**
	 * flip limits the write to the filled part, and clear empties the buffer for reuse. The
	 * storage helper then checks free space, receiving channel: true from commitChannel, false
	 * from the box-metadata writers. An empty buffer causes neither a write nor a check.
	 */
	private static final void flushBuffer(final ByteBuffer buffer, final FileChannel fc, final boolean channel) throws IOException {
		if (0 != buffer.position()) {
			buffer.flip();
			fc.write(buffer);
			buffer.clear();

			CacheStorageHelper.getHelper().checkFreeSpace(channel);

		}
	}

	private static String toSafeFileName(final String fn) {
		// Example: "Box 1:A-2" becomes "Box_1_A_2". Names that differ only in the replaced
		// characters map to the same file.
		return fn.replace(File.separatorChar, '_')
		    .replace(File.pathSeparatorChar, '_')
		    .replace('-', '_')
		    .replace(' ', '_')
		    .replace(':', '_');
	}

	/**
	 * Builds root/parent/tail on external or internal storage. parentName is sanitised first, and
	 * null means the root itself.
	 */
	private static File resolveStorageFile(final String parentName, final boolean create, final String tail, final boolean external)
	    throws IOException {

		final String parentNamesafe = parentName != null ? toSafeFileName(parentName) : parentName;

		File d;
		if (external) {
			d = CacheStorageHelper.getHelper().getExternalStorageRootDirectory();
		} else {
			d = CacheStorageHelper.getHelper().getInternalStorageRootDirectory();
		}

		String parent = parentNamesafe;
		if (parent != null && !parent.endsWith(File.separator)) {
			parent = parent + File.separator;
		}
		if (parent != null) {
			d = new File(d, parent);
		}

		// With create, mkdirs is retried until the directory exists or three attempts have failed,
		// after which FileNotFoundException is thrown.
		int retry = 3;

		if (create) {
			while (!d.exists()) {
				d.mkdirs();
				if (!d.exists()) {
					retry--;
				}
				if (retry <= 0) {
					break;
				}
			}
			if (!d.exists()) {
				throw new FileNotFoundException(d.getAbsolutePath());
			}
		}

		// Without create, a tail must already exist as a regular file, or FileNotFoundException is
		// thrown; when tail is null, the directory itself is not checked.
		if (tail != null) {
			d = new File(d, tail);
			if (!create) {
				if (!d.exists() || !d.isFile()) {
					throw new FileNotFoundException(d.getAbsolutePath());
				}
			}
		}

		return d;
	}

	/**
	 * Deletes children depth-first because File.delete removes only empty directories. The result
	 * reflects only whether dir itself was removed, so it is also false when dir did not exist.
	 */
	private static boolean deleteRecursively(final File dir) {
		if (dir.exists()) {
			final File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteRecursively(files[i]);
				} else {
					files[i].delete();
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Shared empty result returned whenever no boxes are known.
	 */
	public static final RCStb[] NO_STBS = new RCStb[0];

	/**
	 * Overwrites stbs.list with the count followed by one writeStb record per box. Exceptions are
	 * printed, not thrown.
	 */
	public static void saveStbs(final RCStb[] stbs) {
		try {
			File file;
			try {
				// An empty array deletes an existing list instead of writing one; when the file is
				// absent, the FileNotFoundException is ignored and a file holding a count of 0 is
				// written.
				file = resolveStorageFile(null, false, "stbs.list", false);
				if (stbs.length == 0) {
					file.delete();
					return;
				}

			} catch (final FileNotFoundException e) {
			}

			// This second lookup passes create so the root directory exists before the file is
			// opened.
			file = resolveStorageFile(null, true, "stbs.list", false);

			final FileChannel fileChannel = new FileOutputStream(file).getChannel();
			try {
			STB_BUFFER.clear();
			if (writeInt(stbs.length, STB_BUFFER) < 0) {
				flushBuffer(STB_BUFFER, fileChannel, false);
				writeInt(stbs.length, STB_BUFFER);
			}

			for (int i = 0; i < stbs.length; i++) {
				// The cast requires every element to be an RCRegisteredSTBImpl.
				if (writeStb((RCRegisteredSTBImpl) stbs[i], STB_BUFFER) < 0) {
					flushBuffer(STB_BUFFER, fileChannel, false);
					writeStb((RCRegisteredSTBImpl) stbs[i], STB_BUFFER);
				}

			}
			// The final flush writes whatever the last records left in the buffer.
			flushBuffer(STB_BUFFER, fileChannel, false);
			} finally {
				fileChannel.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns NO_STBS when the file is missing or any field fails to parse, since IOExceptions
	 * from the read helpers land in the catches below.
	 */
	public static RCStb[] loadStbs() {
		try {

			File f = resolveStorageFile(null, false, "stbs.list", false);

			if (!f.exists() || !f.isFile()) {
				return NO_STBS;
			}

			final FileChannel fileChannel = new FileInputStream(f).getChannel();
			try {
			// The buffer is sized to the whole file, so its capacity marks the end of data for the
			// read helpers.
			final ByteBuffer stbsBuffer = ByteBuffer.allocate((int) fileChannel.size());

			fileChannel.read(stbsBuffer);
			stbsBuffer.rewind();

			// Nb Stbs

			int nbStbs = readInt(stbsBuffer);
			final List<RCStb> buffer = new ArrayList<RCStb>();

			while (nbStbs-- > 0) {
				final String stbUid = readString(stbsBuffer);
				final String stbName = readString(stbsBuffer);
				final long stbRegistrationTimestamp = readLong(stbsBuffer);
				// The stored order is uuid, name, timestamp, while the constructor takes date,
				// name, uuid and the flag true.
				final RCRegisteredSTBImpl stb = new RCRegisteredSTBImpl(new Date(stbRegistrationTimestamp), stbName, stbUid, true);
				buffer.add(stb);
			}

			return !buffer.isEmpty() ? buffer.toArray(new RCStb[buffer.size()]) : NO_STBS;
			} finally {
				fileChannel.close();
			}

		} catch (FileNotFoundException e) {
			Logger.log(2, "stbs.list not found!");
		} catch (IOException e) {
			Logger.log(2, "stbs.list not found!");
		}
		return NO_STBS;

	}

	/**
	 * Rewrites the channel's schedule file under the box's uuid directory on external storage.
	 * Layout: content version, begin and end millis (a 20-byte header), segment count, then for
	 * each segment its id, event count and events. An empty map deletes the file instead.
	 */
	public static void commitChannel(final BinStbCache binStbCache, final RCChannel ch, final SortedMap<Integer, SortedSet<RCEvent>> chsData,
	    final int contentVersion) throws IOException {

		Logger.log(1, ">>>>> IOUtils.commitRCChannel()");

		final long ts = System.currentTimeMillis();

		File p = resolveStorageFile(binStbCache.getSTB().getUuid(), true, null, true);
		File f = new File(p, toSafeFileName(ch.getName()));

		Logger.log(1, " :: SAVING " + ch.getName() + " TO " + f + " NB EVENT =" + chsData.size());

		if (chsData.isEmpty()) {
			if (f.exists()) {
				f.delete();
			}
			return;
		}

		LARGE_BUFFER.clear();

		FileOutputStream channelFileOutputStream = new FileOutputStream(f);
		FileChannel fileChannel = channelFileOutputStream.getChannel();
		try {

		// begin is the start of the first event of the lowest segment, and end is the end of the
		// last event of the highest. The lowest segment's set must be non-empty, since first()
		// throws on an empty set.
		SortedSet<RCEvent> firstBlock = chsData.get(chsData.firstKey());
		final Date cbegin = firstBlock.first().getStartDate();
		final Date cend = chsData.get(chsData.lastKey()).last().getEndDate();

		// The header is written unchecked because LARGE_BUFFER was just cleared. contentVersion
		// must be non-negative, or loadChannel's readInt rejects the file.
		writeInt(contentVersion, LARGE_BUFFER);
		writeLong(cbegin.getTime(), LARGE_BUFFER);
		writeLong(cend.getTime(), LARGE_BUFFER);

		int nbSegments = chsData.size();

		if (writeInt(nbSegments, LARGE_BUFFER) < 0) {
			flushBuffer(LARGE_BUFFER, fileChannel, true);
			writeInt(nbSegments, LARGE_BUFFER);
		}

		if (nbSegments > 0) {

			// Segments are written in ascending key order, as the SortedMap iterates them.
			final Iterator segIt = chsData.keySet().iterator();
			while (segIt.hasNext()) {
				final Integer segmentId = (Integer) segIt.next();
				if (writeInt(segmentId.intValue(), LARGE_BUFFER) < 0) {
					flushBuffer(LARGE_BUFFER, fileChannel, true);
					writeInt(segmentId.intValue(), LARGE_BUFFER);
				}

				final SortedSet<RCEvent> evts = chsData.get(segmentId);

				// SAVE EVENT LIST

				if (writeInt(evts.size(), LARGE_BUFFER) < 0) {
					flushBuffer(LARGE_BUFFER, fileChannel, true);
					writeInt(evts.size(), LARGE_BUFFER);
				}

				final Iterator evtIt = evts.iterator();
				while (evtIt.hasNext()) {
					final RCEvent e = (RCEvent) evtIt.next();
					if (writeEvent(e, LARGE_BUFFER) < 0) {
						flushBuffer(LARGE_BUFFER, fileChannel, true);
						writeEvent(e, LARGE_BUFFER);
					}
				}

			}
		}

		flushBuffer(LARGE_BUFFER, fileChannel, true);
		} finally {
			fileChannel.close();
		}

		Logger.log(1, "<<<IOUtils.commitRCChannel() T = " + (System.currentTimeMillis() - ts));
	}

	/**
	 * Reads only the 16 bytes after the 4-byte content version, the begin and end dates
	 * commitChannel wrote. A missing file surfaces as FileNotFoundException from FileInputStream.
	 */
	public static Date[] readChannelDates(final BinStbCache binStbCache, final RCChannel ch) throws IOException {
		File parent = resolveStorageFile(binStbCache.getSTB().getUuid(), false, null, true);
		Logger.log(1, ">>>IOUtils.loadChannel() parent = " + parent);

		File f = new File(parent, toSafeFileName(ch.getName()));
		Logger.log(1, ">>>IOUtils.loadChannel() F = " + f);

		final FileChannel fileChannel = new FileInputStream(f).getChannel();
		try {
		final ByteBuffer buffer = ByteBuffer.allocate(16);

		fileChannel.position(4);
		fileChannel.read(buffer);
		buffer.rewind();

		return new Date[] { new Date(readLong(buffer)), new Date(readLong(buffer)) };
		} finally {
			fileChannel.close();
		}
	}

	/**
	 * Returns the file's first int, which commitChannel writes as the content version.
	 */
	public static int readChannelCount(final BinStbCache binStbCache, final RCChannel ch) throws IOException {
		File parent = resolveStorageFile(binStbCache.getSTB().getUuid(), false, null, true);
		File f = new File(parent, toSafeFileName(ch.getName()));
		final FileChannel fileChannel = new FileInputStream(f).getChannel();
		try {
		final ByteBuffer buffer = ByteBuffer.allocate((int) fileChannel.size());
		fileChannel.read(buffer);
		buffer.rewind();

		return readInt(buffer);
		} finally {
			fileChannel.close();
		}
	}

	/**
	 * Fills chsMap with every segment in the file and returns the content version. Segments
	 * outside segBegin..segEnd (inclusive) are still parsed, because records vary in length and
	 * must be read to reach the next one. Their events are discarded and their id maps to an empty
	 * set. Example: with range 3..5, only the events of segments 3, 4 and 5 are kept.
	 */
	public static int loadChannel(final BinStbCache binStbCache, final RCChannel ch, final Map<Integer, SortedSet<RCEvent>> chsMap,
	    final int segBegin, final int segEnd) throws IOException {

		File parent = resolveStorageFile(binStbCache.getSTB().getUuid(), false, null, true);

		File f = new File(parent, toSafeFileName(ch.getName()));
		Logger.log(1, ">>>IOUtils.loadChannel() F = " + f);
		Logger.log(1, ">>>IOUtils.loadChannel() segBegin= " + segBegin + " segEnd=" + segEnd);

		final FileChannel fileChannel = new FileInputStream(f).getChannel();
		try {
		final ByteBuffer buffer = ByteBuffer.allocate((int) fileChannel.size());
		fileChannel.read(buffer);
		buffer.rewind();
		final int cv = readInt(buffer); // content version
		buffer.position(buffer.position() + 16); // skip begin & end dates
		// NbSegments

		int nbSegments = readInt(buffer);
		while (nbSegments-- > 0) {
			int segmentId = readInt(buffer);
			boolean junk = segmentId < segBegin || segmentId > segEnd;
			int nbEvents = readInt(buffer);

			// EVENT_START_ORDER keeps each set sorted by start time; of events sharing a start
			// time, only the first read survives.
			final SortedSet<RCEvent> evts = new TreeSet<RCEvent>(EVENT_START_ORDER);
			while (nbEvents-- > 0) {
				if (junk) {
					readEvent(buffer, ch, true);
					continue;
				}
				evts.add(readEvent(buffer, ch, false));
			}

			// put replaces any set chsMap already held for this segment id.
			chsMap.put(segmentId, evts);

		}

		return cv;
		} finally {
			fileChannel.close();
		}
	}

	/**
	 * The external uuid directory is used directly. The internal one is found through its stb.data
	 * file. If that file is absent, the lookup throws and false is returned.
	 */
	public static boolean deleteStbData(final BinStbCache binStbCache) {
		boolean onemore = false;
		try {
			File parent = resolveStorageFile(binStbCache.getSTB().getUuid(), false, null, true);
			File pp = parent;
			// The external directory is deleted before the internal lookup runs, so it can be gone
			// even when false is returned.
			boolean res = deleteRecursively(pp);

			parent = resolveStorageFile(binStbCache.getSTB().getUuid(), false, STB_DATA_FILE, false);
			pp = parent.getParentFile();
			boolean res2 = deleteRecursively(pp);

			// True when either directory was removed.
			onemore = res || res2;

		} catch (IOException e) {
			Logger.log(4, "", e);
		}

		return onemore;

	}

	/**
	 * Writes the channel count, channel records, list count and list records to stb.data, creating
	 * the uuid directory when needed. Any throwable from writing is rethrown after the cleanup in
	 * the catch.
	 */
	public static void saveStbData(final BinStbCache binStbCache) throws IOException {
		final File f = resolveStorageFile(binStbCache.getSTB().getUuid(), true, STB_DATA_FILE, false);
		// Opening and closing a stream truncates an existing file to zero length before the
		// free-space check.
		if (f.exists()) {
			final FileOutputStream fout = new FileOutputStream(f);
			fout.close();
		}

		Logger.log(1, "IOUtils.commit() F=" + f);
		CacheStorageHelper.getHelper().checkFreeSpace(false);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			final FileChannel fileChannel = fos.getChannel();

			final Collection<RCChannel> chs = binStbCache.getChs();
			final Collection<RCChannelList> chLists = binStbCache.getChLists();
			// A fresh 32768-byte buffer per call, not one of the shared static buffers.
			final ByteBuffer buffer = ByteBuffer.allocate(32768);
			buffer.clear();

			writeInt(chs.size(), buffer);
			for (final Iterator it = chs.iterator(); it.hasNext();) {
				final RCChannel ch = (RCChannel) it.next();
				// A channel that doesn't fit triggers a flush and a second write into the emptied
				// buffer.
				if (writeChannel(ch, buffer) < 0) {
					flushBuffer(buffer, fileChannel, false);
					writeChannel(ch, buffer);
				}
			}

			Logger.log(1, "IOUtils.commit()----> WRITE CH LISTS : " + chLists.size());
			writeInt(chLists.size(), buffer);
			for (final Iterator it = chLists.iterator(); it.hasNext();) {
				final RCChannelList ch = (RCChannelList) it.next();
				if (writeChannelList(ch, buffer) < 0) {
					flushBuffer(buffer, fileChannel, false);
					writeChannelList(ch, buffer);
				}
			}

			flushBuffer(buffer, fileChannel, false);
			fileChannel.close();

			fos.close();
		} catch (final Throwable ex) {
			// a partially written file is removed
			System.err.println(" ERRRR ");
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					Logger.log(4, "", e);
				}
			}

			if (f.exists() && f.isFile()) {
				Logger.log(1, " DEL ");
				f.delete();
			}
			throw ex;
		}

		Logger.log(1, "IOUtils.commit() OK !!!!!!!!!!!!!!!!");
	}

	public static void deleteChannel(final BinStbCache binStbCache, final RCChannel ch) throws IOException {
		File parent = resolveStorageFile(binStbCache.getSTB().getUuid(), false, null, true);
		File f = new File(parent, toSafeFileName(ch.getName()));
		f.delete();
	}

	/**
	 * Replaces the cache's channel and list maps with stb.data's contents: channels keyed by
	 * locator, lists by id. List entries are resolved through a locator table built from the
	 * channels just read. A missing file throws before the try block, so nothing is deleted in
	 * that case.
	 */
	public static void loadStbData(final BinStbCache binStbCache) throws IOException {
		CacheStorageHelper.getHelper().checkMounted();
		final File f = resolveStorageFile(binStbCache.getSTB().getUuid(), false, STB_DATA_FILE, false);
		Logger.log(1, "IOUtils.load() F = " + f.canRead());

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			final FileChannel fileChannel = fis.getChannel();
			final ByteBuffer buff = ByteBuffer.allocate((int) fileChannel.size());
			fileChannel.read(buff);
			buff.rewind();

			Logger.log(1, ">>>>IOUtils.load() BUFF : " + buff);
			int nbC = readInt(buff);

			final Map<String, RCChannel> chsMap = binStbCache.getChsMap();
			// The maps are cleared before parsing, so a failure part-way through leaves them
			// holding whatever was read up to that point.
			chsMap.clear();
			final Map<String, RCChannelList> cListsMap = binStbCache.getCListsMap();
			cListsMap.clear();

			final Map<String, RCChannel> locatorMap = new Hashtable<String, RCChannel>();

			Logger.log(1, "IOUtils.load() NBCH = " + nbC);
			while (nbC-- > 0) {
				final String chName = readString(buff);
				final String chLocator = readString(buff);
				final String chLogoURI = readString(buff);
				final String chHash = readString(buff);
				final RCChannelImpl cc = new RCChannelImpl(chLocator, chName, chLogoURI, chHash);

				// When a locator repeats, the last channel read wins.
				chsMap.put(cc.getLocator(), cc);
				locatorMap.put(cc.getLocator(), cc);
			}

			int nbCL = readInt(buff);
			while (nbCL-- > 0) {
				final RCChannelList cl = readChannelList(buff, locatorMap);
				cListsMap.put(cl.getChannelListId(), cl);
			}

			fis.close();
		} catch (final Throwable ex) {
			// an unreadable file is removed
			if (fis != null) {
				try {
					fis.close();
				} catch (final Exception e) {
				}
			}
			if (f.exists() && f.isFile()) {
				f.delete();
			}
			throw ex;
		}

		Logger.log(1, ">>> IOUtils.load() DONE ");
	}

	// ************************************************************************
	// ************************************************************************
	// **************************** DATA HELPERS ******************************
	// ************************************************************************
	// ************************************************************************

	private static int readInt(final ByteBuffer readBuffer) throws IOException {
		// Capacity is the end of data because each reader sizes its buffer to what it reads (the
		// whole file, or 16 bytes in readChannelDates).
		if ((readBuffer.position() + 4) > readBuffer.capacity()) {
			Logger.log(1, " p=" + readBuffer.position() + " b.c=" + readBuffer.capacity());
			throw new IOException();
		}
		final int i = readBuffer.getInt();
		// Every stored int (counts, lengths, segment ids, entry numbers, content version) must be
		// non-negative; a negative value is treated as corruption.
		if (i < 0) {
			Logger.log(1, "IOUtils.readInt() i = " + Integer.toHexString(i));
			throw new IOException();
		}
		return i;
	}

	private static long readLong(final ByteBuffer readBuffer) throws IOException {
		if ((readBuffer.position() + 8) > readBuffer.capacity()) {
			throw new IOException();
		}
		final long l = readBuffer.getLong();
		// Timestamps before 1970 are negative and are therefore rejected.
		if (l < 0) {
			throw new IOException();
		}
		return l;
	}

	/**
	 * Reads a string in the given buffer starting at the current buffer
	 * position. The buffer must be correctly positionned (i.e. start of string
	 * or data blocks)
	 * 
	 * @param b
	 *            The buffer from which the string will be read
	 * @return the string read in the buffer
	 */
	private static String readString(final ByteBuffer b) throws IOException {
		final int size = readInt(b);
		// The length prefix counts chars, two bytes each; a length of 3 needs 6 bytes after the
		// prefix.
		if ((b.position() + size * 2) > b.capacity()) {
			throw new IOException();
		}
		final CharBuffer cb = b.asCharBuffer();
		final char[] buffer = new char[size];
		cb.get(buffer);
		// The CharBuffer view doesn't move b, so its position is advanced past the characters
		// here.
		b.position(size * 2 + b.position());
		return new String(buffer);
	}

	/**
	 * With noop, the pairs are read only to advance the buffer, and retour may be null.
	 */
	private static void readAttributes(final Dictionary<String, String> retour, final ByteBuffer ib, final boolean noop)
	    throws IOException {
		final int nbAtt = readInt(ib);
		for (int k = 0; k < nbAtt; k++) {
			String key = readString(ib);
			String value = readString(ib);
			if (!noop) {
				retour.put(key, value);
			}
		}
	}

	/**
	 * Returns null when noop is set; the fields are still read so that the buffer ends up after
	 * the record.
	 */
	private static RCEvent readEvent(final ByteBuffer ib, final RCChannel channel, final boolean noop) throws IOException {

		String name = readString(ib);
		String syn = readString(ib);
		String evtId = readString(ib);
		long dStart = readLong(ib);
		long dEnd = readLong(ib);

		RCEventImpl evt = null;

		if (noop) {
			readAttributes(null, ib, true);

		} else {
			evt = new RCEventImpl(name, syn, evtId, new Date(dStart), new Date(dEnd), channel);
			readAttributes(evt.getAttributes(), ib, false);
		}

		return evt;
	}

	/**
	 * Entries whose locator has no channel in locatorMap are skipped, so a list can come back
	 * shorter than its stored count. Each kept entry gets rc as its list.
	 */
	private static RCChannelList readChannelList(final ByteBuffer b, final Map<String, RCChannel> locatorMap) throws IOException {

		String name = readString(b);
		String id = readString(b);
		String hash = readString(b);

		List<RCChannelListEntry> lst = new ArrayList<RCChannelListEntry>();
		RCChannelListImpl rc = new RCChannelListImpl(name, id, lst, hash);

		int nbEntries = readInt(b);

		while (nbEntries-- > 0) {
			int num = readInt(b);
			String loc = readString(b);

			RCChannel ch = locatorMap.get(loc);
			if (ch != null) {
				RCChannelListEntry cle = new RCChannelListEntry(ch, rc, num);
				lst.add(cle);
			}

		}

		return rc;
	}

}
