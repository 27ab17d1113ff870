/*
 * Stand-in for the region picker activity.MainActivity (outside code, not served). Picks a province,
 * then a city, then a district from regions.txt beside this class (on the class path), and returns
 * result 321 with extras "province", "city", "county". Back goes up one level, or cancels at the top.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

	private static final int RESULT_REGION = 321;

	/** province -> city -> districts, in file order */
	private final Map<String, Map<String, List<String>>> regions = new LinkedHashMap<String, Map<String, List<String>>>();
	private String province;
	private String city;

	private TextView tv_title;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadRegions();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		tv_title = new TextView(this);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		tv_title.setPadding(pad, pad, pad, pad);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setBackgroundColor(Color.RED);
		root.addView(tv_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setTextColor(Color.BLACK);
				return tv;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(adapter.getItem(position));
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		show();
	}

	private void pick(String name) {
		if (province == null) {
			province = name;
			show();
		} else if (city == null) {
			city = name;
			show();
		} else {
			Intent data = new Intent();
			data.putExtra("province", province);
			data.putExtra("city", city);
			data.putExtra("county", name);
			setResult(RESULT_REGION, data);
			finish();
		}
	}

	private void show() {
		List<String> items;
		if (province == null) {
			tv_title.setText("选择省份");
			items = new ArrayList<String>(regions.keySet());
		} else if (city == null) {
			tv_title.setText(province + " > 选择城市");
			items = new ArrayList<String>(regions.get(province).keySet());
		} else {
			tv_title.setText(province + " > " + city + " > 选择区县");
			items = regions.get(province).get(city);
		}
		adapter.clear();
		for (String item : items) {
			adapter.add(item);
		}
	}

	@Override
	public void onBackPressed() {
		if (city != null) {
			city = null;
			show();
		} else if (province != null) {
			province = null;
			show();
		} else {
			super.onBackPressed();
		}
	}

	private void loadRegions() {
		InputStream in = MainActivity.class.getResourceAsStream("regions.txt");
		if (in == null) {
			throw new IllegalStateException("activity/regions.txt is not on the class path");
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\|");
				if (parts.length != 3) {
					throw new IllegalStateException("bad line in regions.txt: " + line);
				}
				Map<String, List<String>> cities = regions.get(parts[0]);
				if (cities == null) {
					cities = new LinkedHashMap<String, List<String>>();
					regions.put(parts[0], cities);
				}
				cities.put(parts[1], Arrays.asList(parts[2].split(",")));
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read activity/regions.txt", e);
		}
	}
}
