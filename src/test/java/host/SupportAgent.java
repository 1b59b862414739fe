package host;

import java.util.List;

/**
 * The support agent, a person at the customer-service server: `agent TEXT` sends the agent's message to the latest
 * ticket through the server stand-in (stubs/server/java/stubs/cs).
 */
final class SupportAgent implements HostPart {
    @Override
    public boolean command(Host host, String verb, List<String> args) {
        if (!"agent".equals(verb)) {
            return false;
        }
        if (!Stubs.csServer().agentSays(String.join(" ", args))) {
            throw new Host.HostError("no ticket to answer");
        }
        return true;
    }

    @Override
    public boolean settle(Host host) {
        return false;
    }
}
