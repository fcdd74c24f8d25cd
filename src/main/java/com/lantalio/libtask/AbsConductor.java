package com.lantalio.libtask;

import com.lantalio.tools.log.QLog;

/**
 * One task: its params, the callbacks that hear it and, once it has run, its result. ChiefGuard
 * runs it on a worker thread; a subclass does the work in doTask.
 */
public abstract class AbsConductor {

    private final TaskCallback[] callbacks;
    private Object[] params;
    private Object result;

    public AbsConductor(TaskCallback... callbacks) {
        this.callbacks = callbacks == null ? new TaskCallback[0] : callbacks;
    }

    public void setParams(Object... params) {
        this.params = params;
    }

    public Object[] getParams() {
        return params;
    }

    /**
     * What the task produced (for an HTTP task the response body as byte[]); null before it has
     * run or when nothing came back.
     */
    public Object getResult() {
        return result;
    }

    protected void setResult(Object result) {
        this.result = result;
    }

    /**
     * Does the work on the calling thread and sets the result; throws when the work fails.
     */
    protected abstract void doTask() throws Exception;

    /**
     * Runs the task and tells every callback: start, request, then result or error, then end.
     */
    void execute() {
        notifyCallbacks(Event.START);
        notifyCallbacks(Event.REQUEST);
        Event outcome = Event.RESULT;
        try {
            doTask();
        } catch (Throwable t) {
            QLog.e(t);
            outcome = Event.ERROR;
        }
        notifyCallbacks(outcome);
        notifyCallbacks(Event.END);
    }

    private enum Event {START, REQUEST, RESULT, ERROR, END}

    private void notifyCallbacks(Event event) {
        for (TaskCallback callback : callbacks) {
            if (callback == null) {
                continue;
            }
            try {
                switch (event) {
                    case START:
                        callback.onMsgStart(this, false);
                        break;
                    case REQUEST:
                        callback.onMsgRequest(this, false);
                        break;
                    case RESULT:
                        callback.onMsgResult(this, false);
                        break;
                    case ERROR:
                        callback.onMsgError(this, false);
                        break;
                    default:
                        callback.onMsgEnd(this, false);
                        break;
                }
            } catch (Throwable t) {
                // one callback's failure neither stops the others nor changes the outcome
                QLog.e(t);
            }
        }
    }
}
