// Stand-in for the wearable support library's InsetActivity, which no registry reached here
// serves: it hands the activity to onReadyForContent() once it is created, and tells whether
// the screen is round from the configuration.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class InsetActivity extends Activity {

  public abstract void onReadyForContent();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onReadyForContent();
  }

  public boolean isRound() {
    return getResources().getConfiguration().isScreenRound();
  }
}
