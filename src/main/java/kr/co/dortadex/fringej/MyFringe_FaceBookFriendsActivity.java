/*
 * Shows the names from a friends JSON handed over by the starting screen: onCreate parses the
 * response once, puts each entry's name into a string list, and a ListView built in code shows
 * that list through a one-line item adapter.
 */
package kr.co.dortadex.fringej;

import android.os.Bundle;

import java.util.ArrayList;

import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the names of the Facebook friends in the "API_RESPONSE" extra, the Graph API answer to
 * me/friends: {"data":[{"name":..., "picture":..., "location":...}, ...]}.
 */
public class MyFringe_FaceBookFriendsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> names = new ArrayList<String>();
		String response = getIntent().getStringExtra("API_RESPONSE");
		// Without the extra, or when the JSON fails to parse, the screen still opens, showing an
		// empty list or the names read before the error.
		if (response != null) {
			try {
				JSONArray data = new JSONObject(response).getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					// optString gives an empty string for an entry with no name, so that friend
					// still takes a row.
					names.add(data.getJSONObject(i).optString("name"));
				}
			} catch (JSONException e) {
				Utils.Log("API_RESPONSE: " + e.getMessage());
			}
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1, names));
		setContentView(listView);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
