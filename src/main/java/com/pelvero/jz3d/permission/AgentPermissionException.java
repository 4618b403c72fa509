/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.pelvero.jz3d.permission;

public class AgentPermissionException extends RuntimeException {
    public AgentPermissionException(String message) {
        super(message);
    }
}
