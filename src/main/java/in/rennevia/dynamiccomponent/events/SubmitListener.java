/*
 * Callback that receives a submitted form as a field-to-value map.
 */
package in.rennevia.dynamiccomponent.events;

import java.util.HashMap;

public interface SubmitListener {
    void onSubmit(HashMap<String,String> entity);
}
