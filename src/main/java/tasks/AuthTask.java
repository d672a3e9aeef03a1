package tasks;

import com.google.android.gms.tasks.Task;

/**
 * A finished Task as ChatFragment reads it, whatever the Task's result type: the custom-token
 * sign-in (Task&lt;AuthResult&gt;) or the chat document's write (Task&lt;Void&gt;).
 */
public final class AuthTask {
    private final Task<?> task;

    public AuthTask(Task<?> task) {
        this.task = task;
    }

    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    public Exception getException() {
        return task.getException();
    }
}
