/*
 * Tracks its open sessions; closeSessions iterates a copy since Session.close removes each.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in (see SEService): the UICC reader of the simulated secure element. */
public class Reader {
    private final String name;
    private final List<Session> sessions = new ArrayList<>();

    Reader(String name) {
        this.name = name;
    }

    public Session openSession() throws IOException {
        Session session = new Session(this);
        sessions.add(session);
        return session;
    }

    void closeSessions() {
        for (Session session : new ArrayList<>(sessions)) {
            session.close();
        }
    }

    void closed(Session session) {
        sessions.remove(session);
    }

    @Override
    public String toString() {
        return name;
    }
}
