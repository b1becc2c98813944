/*
 * Lists every info record from InfoDao.findAll in a themed list. Tapping a row opens OldInfoDetail
 * with that record's id and closes the list. OldInfoDetail's Back key starts the list again, so
 * the two screens replace each other instead of stacking.
 */
package tv.calriza.launcher.girly_change;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tv.calriza.launcher.girly_change.info.InfoDao;
import tv.calriza.launcher.girly_change.info.InfoDto;

@SuppressWarnings("deprecation")
public class OldInfoList extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.old_info_list);

		LinearLayout layout = (LinearLayout) findViewById(R.id.old_info_layout);
		layout.setBackgroundColor(KisekaeTheme.getColor(this, "info_outer_color"));

		InfoDao dao = new InfoDao(this);
		List<InfoDto> dtoList = dao.findAll();
		// Resource id 0 is passed because getView inflates its own row layout, so ArrayAdapter's
		// default view creation is not used.
		InfoItemAdapter adapter = new InfoItemAdapter(this, 0, dtoList);

		ListView listView = (ListView)findViewById(R.id.info_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds InfoDto objects, so the item at the tapped position is the record for
		// that row.
		InfoDto dto = (InfoDto)parent.getItemAtPosition(position);
		Intent intent = new Intent(this, OldInfoDetail.class);
		intent.putExtra("INFO_ID", dto.id);
		startActivity(intent);
		// The list closes here and is started anew when Back is pressed in the detail screen.
		finish();
	}

	class InfoItemAdapter extends ArrayAdapter<InfoDto> {
		private LayoutInflater mInflater;
		private Context mContext;
		public InfoItemAdapter(Context context, int rid, List<InfoDto> dtoList) {
			super(context, rid, dtoList);
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InfoDto dto = getItem(position);
			// A fresh row is inflated on every call, ignoring convertView, and theme colors and
			// texts are applied to it each time.
			View view = mInflater.inflate(R.layout.info_row, null);
			LinearLayout infoRow = (LinearLayout)view.findViewById(R.id.info_row);
			infoRow.setBackgroundColor(KisekaeTheme.getColor(mContext, "info_inner_color"));
			int textColor = KisekaeTheme.getColor(mContext, "info_text_color");
			TextView infoDate = (TextView)view.findViewById(R.id.info_date);
			infoDate.setText(dto.date);
			infoDate.setTextColor(textColor);
			TextView infoTitle = (TextView)view.findViewById(R.id.info_title);
			infoTitle.setText(dto.title);
			infoTitle.setTextColor(textColor);
			return view;
		}
	}
}
