package stub.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.UUID;

/**
 * Stand-in for Firebase instance ids, whose server can't be had here: the device's instance id and push token are
 * made once per install (random, kept in the app's preferences) and handed over by getInstanceId as a completed task.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    /** An instance without Firebase's own set-up (its app, its servers). */
    @Implementation
    protected static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        SharedPreferences store = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        // The id and token stay as first made for the install; Firebase can hand out a refreshed
        // token later, which never happens here.
        if (!store.contains("token")) {
            String id = UUID.randomUUID().toString();
            store.edit().putString("id", id).putString("token", id + ":" + UUID.randomUUID()).commit();
        }
        String id = store.getString("id", null);
        String token = store.getString("token", null);
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
