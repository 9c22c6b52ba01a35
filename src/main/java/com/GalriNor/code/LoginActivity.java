/*
 * Runs the launcher screen. On create it fills the shared AppData with the preferences, the device
 * model and the Wi-Fi MAC, restores the saved active code and logs in at once if one exists.
 * login() sends the code and MAC on a background AsyncTask, whose answer returns on the main
 * thread to onLoginAnswer. That method either shows the server's refusal, or stores the licence
 * data, the category trees and the code and then switches to PlayerActivity.
 */
package com.GalriNor.code;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import model.AppData;
import model.Category;
import model.Channel;
import util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: takes the subscriber's active code and checks it with the server.
 */
public class LoginActivity extends Activity {
	public EditText codeEdit;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// Later screens write through this prefs and editor, so onCreate must run before anything
		// uses AppData.
		AppData.prefs = getSharedPreferences("settings", MODE_PRIVATE);
		AppData.editor = AppData.prefs.edit();
		AppData.model = Build.MODEL;
		// Read once per launch and sent with every login request.
		AppData.mac = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();

		codeEdit = findViewById(R.id.code_edit);
		// Defaults to empty, and an empty code skips the automatic login below.
		String code = AppData.prefs.getString("active_code", "");
		codeEdit.setText(code);

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});

		// 已保存的激活码直接登录
		if (!code.isEmpty()) {
			login();
		}
	}

	/**
	 * Reads the code from the field rather than from preferences, so a typed code replaces the
	 * saved one only after the server accepts it; code and MAC are URL-encoded so characters such
	 * as & cannot split the query.
	 */
	public final void login() {
		// Trimmed, so a code made only of spaces counts as empty and never reaches the network.
		String code = codeEdit.getText().toString().trim();
		if (code.isEmpty()) {
			Toast.makeText(this, R.string.empty_code, Toast.LENGTH_SHORT).show();
			return;
		}
		// The server address is the one PlayerActivity holds.
		new LoginTask(code).execute(new PlayerActivity().baseUrl + "/android/login?code=" + Uri.encode(code) + "&mac=" + Uri.encode(AppData.mac));
	}

	/**
	 * The code travels with the task, so the answer is paired with the code that was sent even if
	 * the field changes meanwhile.
	 */
	public final class LoginTask extends AsyncTask<String, Integer, String> {
		public String code;

		public LoginTask(String code) {
			this.code = code;
		}

		@Override
		public final String doInBackground(String... params) {
			// A network failure comes back as an empty string, which fails the JSON parse in
			// onLoginAnswer and so shows the network-error toast.
			return NetUtil.getString(params[0]);
		}

		@Override
		public final void onPostExecute(String answer) {
			onLoginAnswer(code, answer);
		}
	}

	/**
	 * The server's answer to the licence check. Without a hash it is a refusal and its message is
	 * shown; with one it fills AppData, saves the code and opens the player.
	 */
	public final void onLoginAnswer(String code, String answer) {
		// A missing required key or a wrong type throws JSONException and leads to the
		// network-error toast; AppData may then be partly filled, but the code is not saved and
		// the login screen stays open.
		try {
			JSONObject json = new JSONObject(answer);
			if (!json.has("hash")) {
				Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
				return;
			}
			AppData.hash = json.getString("hash");
			AppData.expireDate = json.getString("expire");
			AppData.notice = json.optString("notice");
			AppData.channelCount = json.getInt("nchn");
			AppData.movieCount = json.getInt("nmovie");
			AppData.serieCount = json.getInt("nserie");
			// Live categories get type 0 and the three on-demand lists get type 1; each list is
			// cleared first, so a second login replaces its contents instead of appending.
			readCategories(json.getJSONArray("live"), 0, AppData.liveCategories);
			readCategories(json.getJSONArray("movie"), 1, AppData.movieCategories);
			readCategories(json.getJSONArray("serieAr"), 1, AppData.serieArCategories);
			readCategories(json.getJSONArray("serieFr"), 1, AppData.serieFrCategories);
			AppData.activeCode = code;
			AppData.editor.putString("active_code", code);
			// commit writes synchronously, so the code is on disk before the player starts.
			AppData.editor.commit();

			startActivity(new Intent(this, PlayerActivity.class));
			// Finishing drops the login screen, so back from the player does not return to it.
			finish();
		} catch (JSONException e) {
			Toast.makeText(this, R.string.net_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Expects an array of objects with id, name and a channels array of id and name; an empty
	 * array leaves the list empty, and a missing key aborts the whole login through JSONException.
	 */
	private static void readCategories(JSONArray array, int type, ArrayList<Category> categories) throws JSONException {
		categories.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Category category = new Category();
			category.id = obj.getInt("id");
			category.name = obj.getString("name");
			category.type = type;
			JSONArray items = obj.getJSONArray("channels");
			for (int j = 0; j < items.length(); j++) {
				Channel channel = new Channel();
				channel.id = items.getJSONObject(j).getInt("id");
				channel.name = items.getJSONObject(j).getString("name");
				category.channels.add(channel);
			}
			categories.add(category);
		}
	}
}
