// Stand-in for the User Messaging Platform SDK (com.google.android.ump:user-messaging-platform), which no registry here serves.
package com.google.android.ump;

public class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
