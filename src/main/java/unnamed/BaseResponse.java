package unnamed;

import org.json.JSONObject;

/**
 * The fields every answer of the content server has.
 */
public class BaseResponse {

    private final boolean success;
    private final String message;

    public BaseResponse(JSONObject json) {
        success = json.optBoolean("success");
        message = json.optString("message");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
