/*
 * Orders the severities numerically from TRACE at 0 to ERROR at 4. Logger compares these numbers
 * to decide whether to emit a message.
 */
package com.talnobex.components.thpagent.agent;

public enum LogLevel {
	TRACE(0),
	DEBUG(1),
	INFO(2),
	WARNING(3),
	ERROR(4);

    public int level;
	
	private LogLevel(int level) {
		this.level = level;
	}

    public int getLevel() {
        return level;
    }
}
