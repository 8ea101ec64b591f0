/*
 * A DNS responder task that re-sends the host's and services' records. It starts in
 * DnsState.ANNOUNCED and cancels itself when advanceState moves to a state that is not announced.
 * Unlike Prober, it builds messages with header flags 33792 and adds every record as a plain
 * answer with no question. Running stops once the responder is closing or closed.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.Logger;

public class Renewer extends DnsTask {

    static Logger LOG = Logger.getLogger(Renewer.class.getName());

    public Renewer(DnsResponder printer) {
        super(printer, DEFAULT_TTL);
        taskState = DnsState.ANNOUNCED;
        // cancel undoes this association through removeAssociation before the base cancellation.
        associate(taskState);
    }

    @Override
    public boolean cancel() {
        removeAssociation();
        return super.cancel();
    }

    @Override
    public final String describe() {
        return "Renewer(" + (dns != null ? dns.name : "") + ")";
    }

    @Override
    public final String getStateName() {
        return "renewing";
    }

    @Override
    public String toString() {
        return super.toString() + " state: " + taskState;
    }

    @Override
    protected final void advanceState() {
        // Cancelling only on leaving the announced states lets the task repeat for as long as
        // advance keeps the state announced.
        taskState = taskState.advance();
        if (!taskState.isAnnounced()) {
            cancel();
        }
    }

    @Override
    protected final OutgoingMessage appendAnswer(ServiceInfo answer, OutgoingMessage out)
            throws IOException {
        // Every record the service returns for CLASS_ANY with the current ttl and host is added as
        // an answer.
        for (DnsRecord record : answer.answers(DnsRecordClass.CLASS_ANY, ttl, dns.host)) {
            out = addAnswer(out, null, record);
        }
        return out;
    }

    @Override
    protected final OutgoingMessage buildQuery(OutgoingMessage out)
            throws IOException {
        for (DnsRecord record : dns.host.answers(DnsRecordClass.CLASS_ANY, true, ttl)) {
            out = addAnswer(out, null, record);
        }
        return out;
    }

    @Override
    protected final OutgoingMessage createMessage() {
        return new OutgoingMessage(33792);
    }

    @Override
    protected final boolean isRunnable() {
        return !dns.isClosing() && !dns.isClosed();
    }

    @Override
    protected final void onStarted() {
        dns.taskStarted();
    }

}
