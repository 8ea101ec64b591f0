/*
 * A DNS responder task for the probing phase. It starts in DnsState.PROBING_1, and each
 * advanceState call moves to the next state. Once the state is no longer a probing one, the task
 * cancels itself and tells the responder that probing is complete. Its messages use header flags
 * 0. Each one asks an ANY question about the host name with the host's records as authoritative
 * answers, and for each service it adds an ANY question plus a service record giving priority,
 * weight, port and host name.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.Logger;

public class Prober extends DnsTask {

    static Logger LOG = Logger.getLogger(Prober.class.getName());

    public Prober(DnsResponder printer) {
        super(printer, DEFAULT_TTL);
        // The task is associated with its starting state. cancel undoes this through
        // removeAssociation before the base cancellation.
        taskState = DnsState.PROBING_1;
        associate(taskState);
    }

    @Override
    public boolean cancel() {
        removeAssociation();
        return super.cancel();
    }

    @Override
    public final String describe() {
        return "Prober(" + (dns != null ? dns.name : "") + ")";
    }

    @Override
    public final String getStateName() {
        return "probing";
    }

    @Override
    public String toString() {
        return super.toString() + " state: " + taskState;
    }

    @Override
    protected final void advanceState() {
        taskState = taskState.advance();
        if (!taskState.isProbing()) {
            // The task is cancelled before onProbingComplete is called, so by the time the
            // responder is notified, the task is no longer associated.
            cancel();
            dns.onProbingComplete();
        }
    }

    @Override
    protected final OutgoingMessage appendAnswer(ServiceInfo answer, OutgoingMessage out)
            throws IOException {
        out = addQuestion(out, DnsQuestion.create(answer
                .getQualifiedName(), DnsRecordType.TYPE_ANY, DnsRecordClass.CLASS_IN, false));
        return addAuthoritativeAnswer(out, new DnsRecord.Service(answer.getQualifiedName(),
                DnsRecordClass.CLASS_IN, false, ttl,
                answer.priority, answer.weight, answer.port, dns.host.getName()));
    }

    @Override
    protected final OutgoingMessage buildQuery(OutgoingMessage out)
            throws IOException {
        out.addQuestion(DnsQuestion.create(dns.host.getName(),
                DnsRecordType.TYPE_ANY, DnsRecordClass.CLASS_IN, false));
        for (DnsRecord record : dns.host.answers(DnsRecordClass.CLASS_ANY, false, ttl)) {
            out = addAuthoritativeAnswer(out, record);
        }
        return out;
    }

    @Override
    protected final OutgoingMessage createMessage() {
        return new OutgoingMessage(0);
    }

    /**
     * The task stops being runnable once the responder is closing or closed.
     */
    @Override
    protected final boolean isRunnable() {
        return !dns.isClosing() && !dns.isClosed();
    }

    @Override
    protected final void onStarted() {
        dns.taskStarted();
    }

}
