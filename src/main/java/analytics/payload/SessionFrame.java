package analytics.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session frame handles session related data.
 */
public final class SessionFrame extends BaseFrame {
    /**
     * Every field is fixed at construction, so toJson always gives the same output.
     */
    public final long sessionId;
    public final long startTime;
    public final long endTime;
    public final int state;

    /**
     * Creates a session frame for the given sessionId and start time and the other related data.
     */
    public SessionFrame(long sessionId, long startTime, long endTime, int sessionState) {
        this.sessionId = sessionId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.state = sessionState;
    }

    /**
     * Creates a session frame json object. The end time is only included when it is not before the start time.
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject ret = super.toJson();
        ret.put("fl.session.id", sessionId);
        ret.put("fl.session.elapsed.start.time", startTime);
        // An end time earlier than the start is left out. For example, start 5000 with end 0 gives
        // no end key, and equal times are included.
        if (this.endTime >= this.startTime) {
            ret.put("fl.session.elapsed.end.time", this.endTime);
        }
        ret.put("fl.session.id.current.state", state);
        return ret;
    }

}
