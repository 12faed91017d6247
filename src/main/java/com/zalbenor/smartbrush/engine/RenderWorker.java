/*
 * Runs on the message thread, turning each queued message into pause, resume or render actions on
 * the shared RenderState.
 */
package com.zalbenor.smartbrush.engine;

class RenderWorker extends MessageThread {

    final DrawEngine engine;

    RenderWorker(DrawEngine engine) {
        super();
        this.engine = engine;
    }

    @Override
    public void handleMessage(int what, Payload payload) throws InterruptedException {
        DrawEngine.RenderState state = (DrawEngine.RenderState) payload;

        // The int code is mapped back to WorkType by ordinal, so senders must post an ordinal.
        DrawEngine.WorkType type = DrawEngine.WorkType.values()[what];

        switch(type) {
            case kMsgPause:
                state.paused = true;
                // Purging clears queued renders; the acknowledgement itself matches no case, so
                // handling it does nothing.
                postMessage(
                        DrawEngine.WorkType.kMsgPauseAck.ordinal(),
                        null,
                        true);
                break;

            case kMsgResume:
                state.paused = false;
                postMessage(
                        DrawEngine.WorkType.kMsgRender.ordinal(),
                        state,
                        false);
                break;

            case kMsgRender:
                engine.onRenderMessage(state, this);
                break;
        }
    }
}
