package ru.briravik.network.results;

import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.Code;
import ru.briravik.db.models.CodeError;

public class ResultCode implements Result {
    private static final String TAG = ResultCode.class.getCanonicalName();

    private Code mCode;
    private CodeError mCodeError;
    private boolean mHasError;

    public ResultCode() {
    }

    /**
     * A non-empty "_error" selects the error branch and the other keys are not read. If "_error"
     * is missing, the exception is caught and the object stays as it was: hasError() false and
     * getCode() null. A null json is a request that failed: hasError() true with no code error.
     */
    @Override
    public void parse(JSONObject json) {
        try {
            if (!json.getString("_error").isEmpty()) { // error
                this.mHasError = true;
                this.mCodeError = CodeError.valueOf(json.getString("_error"));
            }
            else { //success
                Code code = new Code();
                code.setType(Code.Type.valueOf(json.getString("type")));
                code.setCode(json.getString("code"));

                // Assigned only after both fields are read, so a failure here leaves mCode null,
                // never half filled.
                this.mCode = code;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
            this.mHasError = true;
        }
    }


    public Code getCode() {
        return mCode;
    }

    public boolean hasError() {
        return mHasError;
    }

    public CodeError getCodeError() {
        return mCodeError;
    }
}
