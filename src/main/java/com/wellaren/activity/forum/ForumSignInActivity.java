/*
 * Reads the user name and password from the form and passes them to the shared account store on a
 * background task, which signs in to the module's forum server. When sign-in succeeds, the
 * credentials also go into the persistent credential store, the result is RESULT_OK and the screen
 * closes. When it fails, a toast shows the exception's message and the screen stays open.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Yalla.mary.sport.Shoot.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.AsyncTaskBase;

/** Signs in with a user name and password; the forum server checks them. */
public final class ForumSignInActivity extends BaseActivity {
	private ApplicationContext context;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		context = (ApplicationContext) getApplicationContext();
		// A missing extra gives 0; the store's module lookup then throws unless a module has id 0,
		// and the toast shows that error.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);

		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new SignInTask(text(R.id.user_name), text(R.id.password)).execute();
			}
		});
	}

	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	private final class SignInTask extends AsyncTaskBase {
		private final String userName;
		private final String password;
		private Exception error;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			try {
				// Order matters: loadUser reads the credentials set on this line and returns
				// without a request when none are saved.
				context.forumAccountStore.saveCredentials(userName, password);
				context.forumAccountStore.loadUser(moduleId);
			} catch (Exception ex) {
				error = ex;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			if (error != null) {
				Toast.makeText(ForumSignInActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
			// getAccount returns the same instance that loadUser filled, and its moduleId keys the
			// persistent entries.
			ForumAccount account = context.forumAccountStore.getAccount(moduleId);
			context.credentialStore.setUsername(account, userName);
			context.credentialStore.setPassword(account, password);
			setResult(RESULT_OK);
			finish();
		}
	}
}
