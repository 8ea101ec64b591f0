/*
 * Holds up to eighteen optional 32-bit integer fields and reads and writes them in a tag-based
 * binary format whose tags follow the protobuf wire layout. mergeFrom reads tags until it hits a
 * stop tag. A known tag sets its field, and any other tag is passed to the base class's
 * unknown-field store. writeTo emits each non-null field in ascending field number, then whatever
 * the base class writes. computeSerializedSize adds up the same fields, so the two must stay in
 * step whenever a field is added or renumbered.
 */
package unnamed;

import java.io.IOException;

public final class IntFieldsMessage extends ExtendableMessage<IntFieldsMessage> implements Cloneable {

    @Override
    public final Message mergeFrom(CodedInput decoder) throws IOException {
        // Merges rather than replaces: a field that is absent from the input keeps its current
        // value, and a field that appears more than once keeps the last value read.
        while (true) {
            int tag = decoder.readTag();
            // Each tag is field number times 8 plus a wire type of 0 for varint. For example, 8 is
            // field 1 and 144 is field 18 (18 × 8 = 144).
            switch (tag) {
                // A tag of 0 ends the merge and returns the message as read so far.
                case 0:
                    return this;
                case 8:
                    this.field1 = Integer.valueOf(decoder.readInt32());
                    break;
                case 16:
                    this.field2 = Integer.valueOf(decoder.readInt32());
                    break;
                case 24:
                    this.field3 = Integer.valueOf(decoder.readInt32());
                    break;
                case 32:
                    this.field4 = Integer.valueOf(decoder.readInt32());
                    break;
                case 40:
                    this.field5 = Integer.valueOf(decoder.readInt32());
                    break;
                case 48:
                    this.field6 = Integer.valueOf(decoder.readInt32());
                    break;
                case 56:
                    this.field7 = Integer.valueOf(decoder.readInt32());
                    break;
                case 64:
                    this.field8 = Integer.valueOf(decoder.readInt32());
                    break;
                case 72:
                    this.field9 = Integer.valueOf(decoder.readInt32());
                    break;
                case 80:
                    this.field10 = Integer.valueOf(decoder.readInt32());
                    break;
                case 88:
                    this.field11 = Integer.valueOf(decoder.readInt32());
                    break;
                case 96:
                    this.field12 = Integer.valueOf(decoder.readInt32());
                    break;
                case 104:
                    this.field13 = Integer.valueOf(decoder.readInt32());
                    break;
                case 112:
                    this.field14 = Integer.valueOf(decoder.readInt32());
                    break;
                case 120:
                    this.field15 = Integer.valueOf(decoder.readInt32());
                    break;
                case 128:
                    this.field16 = Integer.valueOf(decoder.readInt32());
                    break;
                case 136:
                    this.field17 = Integer.valueOf(decoder.readInt32());
                    break;
                case 144:
                    this.field18 = Integer.valueOf(decoder.readInt32());
                    break;
                default:
                    // Unrecognised tags go to the base class. When it reports false, reading stops
                    // and the fields already read are kept.
                    if (!super.storeUnknownField(decoder, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * cachedSize of -1 marks the serialized size as not computed yet, and a null unknownFieldData
     * means no unknown fields have been stored.
     */
    public IntFieldsMessage() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * A null field is absent: it is neither written nor counted in the size. Any Integer,
     * including 0, is treated as present.
     */
    private Integer field1 = null;
    private Integer field2 = null;
    private Integer field3 = null;
    private Integer field4 = null;
    private Integer field5 = null;
    private Integer field6 = null;
    private Integer field7 = null;
    private Integer field8 = null;
    private Integer field9 = null;
    private Integer field10 = null;
    private Integer field11 = null;
    private Integer field12 = null;
    private Integer field13 = null;
    private Integer field14 = null;
    private Integer field15 = null;
    private Integer field16 = null;
    private Integer field17 = null;
    private Integer field18 = null;

    /**
     * The copy is shallow, but Integer values are immutable, so setting a field on one copy does
     * not change the other.
     */
    @Override
    public final IntFieldsMessage clone() {
        try {
            return (IntFieldsMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so the exception is not expected and is rethrown as
            // an AssertionError if it ever occurs.
            throw new AssertionError(e);
        }
    }

    /**
     * Fields are written in ascending number order before the base class's data.
     * computeSerializedSize must count exactly the same fields for a size computed beforehand to
     * match the bytes written.
     */
    @Override
    public final void writeTo(CodedOutput encoder) throws IOException {
        if (this.field1 != null) {
            encoder.writeInt32(1, this.field1.intValue());
        }
        if (this.field2 != null) {
            encoder.writeInt32(2, this.field2.intValue());
        }
        if (this.field3 != null) {
            encoder.writeInt32(3, this.field3.intValue());
        }
        if (this.field4 != null) {
            encoder.writeInt32(4, this.field4.intValue());
        }
        if (this.field5 != null) {
            encoder.writeInt32(5, this.field5.intValue());
        }
        if (this.field6 != null) {
            encoder.writeInt32(6, this.field6.intValue());
        }
        if (this.field7 != null) {
            encoder.writeInt32(7, this.field7.intValue());
        }
        if (this.field8 != null) {
            encoder.writeInt32(8, this.field8.intValue());
        }
        if (this.field9 != null) {
            encoder.writeInt32(9, this.field9.intValue());
        }
        if (this.field10 != null) {
            encoder.writeInt32(10, this.field10.intValue());
        }
        if (this.field11 != null) {
            encoder.writeInt32(11, this.field11.intValue());
        }
        if (this.field12 != null) {
            encoder.writeInt32(12, this.field12.intValue());
        }
        if (this.field13 != null) {
            encoder.writeInt32(13, this.field13.intValue());
        }
        if (this.field14 != null) {
            encoder.writeInt32(14, this.field14.intValue());
        }
        if (this.field15 != null) {
            encoder.writeInt32(15, this.field15.intValue());
        }
        if (this.field16 != null) {
            encoder.writeInt32(16, this.field16.intValue());
        }
        if (this.field17 != null) {
            encoder.writeInt32(17, this.field17.intValue());
        }
        if (this.field18 != null) {
            encoder.writeInt32(18, this.field18.intValue());
        }
        super.writeTo(encoder);
    }

    /**
     * Starts from the base class's size and adds the tag-plus-value size of each present field.
     * For example, field 1 set to 150 adds a one-byte tag and a two-byte varint, 3 bytes in all.
     */
    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.field1 != null) {
            size = size + CodedOutput.computeInt32Size(1, this.field1.intValue());
        }
        if (this.field2 != null) {
            size = size + CodedOutput.computeInt32Size(2, this.field2.intValue());
        }
        if (this.field3 != null) {
            size = size + CodedOutput.computeInt32Size(3, this.field3.intValue());
        }
        if (this.field4 != null) {
            size = size + CodedOutput.computeInt32Size(4, this.field4.intValue());
        }
        if (this.field5 != null) {
            size = size + CodedOutput.computeInt32Size(5, this.field5.intValue());
        }
        if (this.field6 != null) {
            size = size + CodedOutput.computeInt32Size(6, this.field6.intValue());
        }
        if (this.field7 != null) {
            size = size + CodedOutput.computeInt32Size(7, this.field7.intValue());
        }
        if (this.field8 != null) {
            size = size + CodedOutput.computeInt32Size(8, this.field8.intValue());
        }
        if (this.field9 != null) {
            size = size + CodedOutput.computeInt32Size(9, this.field9.intValue());
        }
        if (this.field10 != null) {
            size = size + CodedOutput.computeInt32Size(10, this.field10.intValue());
        }
        if (this.field11 != null) {
            size = size + CodedOutput.computeInt32Size(11, this.field11.intValue());
        }
        if (this.field12 != null) {
            size = size + CodedOutput.computeInt32Size(12, this.field12.intValue());
        }
        if (this.field13 != null) {
            size = size + CodedOutput.computeInt32Size(13, this.field13.intValue());
        }
        if (this.field14 != null) {
            size = size + CodedOutput.computeInt32Size(14, this.field14.intValue());
        }
        if (this.field15 != null) {
            size = size + CodedOutput.computeInt32Size(15, this.field15.intValue());
        }
        if (this.field16 != null) {
            size = size + CodedOutput.computeInt32Size(16, this.field16.intValue());
        }
        if (this.field17 != null) {
            size = size + CodedOutput.computeInt32Size(17, this.field17.intValue());
        }
        // Returning early for the last field gives the same total as adding to size and falling
        // through.
        if (this.field18 != null) {
            return size + CodedOutput.computeInt32Size(18, this.field18.intValue());
        }
        return size;
    }
}
