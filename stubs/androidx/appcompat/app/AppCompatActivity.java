// Stand-in for the support library's AppCompatActivity, which no registry here serves: the app
// calls nothing of it beyond what android.app.Activity has.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
