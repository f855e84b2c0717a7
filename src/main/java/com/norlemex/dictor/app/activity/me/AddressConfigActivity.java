/*
 * Manages the doctor's consultation addresses held on the server. onCreate binds the adapter to
 * the shared list and requests the list once; the add button opens a dialog whose confirm posts
 * the typed name and, on success, appends it locally and closes the dialog. When started with a
 * "from" extra, the screen also works as a picker, returning the tapped address name as its
 * result.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalDialog;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.adapter.AddressAdapter;
import com.norlemex.dictor.app.bean.Address;
import com.norlemex.dictor.app.net.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dictor地址配置设置
 * 
 * */
public class AddressConfigActivity extends FinalActivity {

	@ViewInject(id = R.id.listView)
	ListView listView;
	@ViewInject(id = R.id.add_btn, click = "onClick")
	Button add_btn;

	private List<Address> list = new ArrayList<Address>();
	private AddressAdapter addressAdapter;
	/**
	 * Held in a field so the network success callback in addAdressToWeb can close the dialog
	 * opened by addAddress.
	 */
	private FinalDialog dialog;

	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(id = R.id.left_text, click = "titlleOnClick")
	TextView left_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_config);
		addressAdapter = new AddressAdapter(this, list);
		listView.setAdapter(addressAdapter);

		// Read once. Only a caller that passes "from" (the arrangement screen) picks from the list.
		final String from = getIntent().getStringExtra("from");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without "from", taps do nothing, so the screen stays a plain editor.
				if (from != null) {// 选择地址
					Intent intent = new Intent();
					// Only the name is returned, under the "address" extra with RESULT_OK.
					intent.putExtra("address", list.get(position).getName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		getData();
	}

	/*
	 * 获取List
	 */
	private void getData() {
		// Sends no parameters of its own.
		AjaxParams params = new AjaxParams();
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().DICTOR_ADDDRESS_LIST, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						List<Address> adds = JSON.parseArray(t, Address.class);
						// Appends rather than replaces; getData runs only from onCreate in this
						// class.
						list.addAll(adds);
						addressAdapter.notifyDataSetChanged();
					}
				});
	}

	/*
	 * 删除
	 */
	private void deteleAddress(String addressConfigId) {
		AjaxParams params = new AjaxParams();
		params.put("addressConfigId", addressConfigId);
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().DELETE_DICTOR_ADDRESS, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
					}
				});
	}

	/*
	 * 添加到网络
	 */
	private void addAdressToWeb(final String address) {
		AjaxParams params = new AjaxParams();
		params.put("name", address);
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().ADD_DICTOR_ADDRESS, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// The local entry carries only the name, since the add reply is not
						// parsed; other Address fields stay at their defaults until the list is
						// loaded again.
						Address add = new Address();
						add.setName(address);
						list.add(add);
						addressAdapter.notifyDataSetChanged();
						// With no failure handler, a failed request leaves the dialog open with
						// the typed text.
						dialog.closeDialog();
					}
				});
	}

	/*
	 * 监听器
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			addAddress();
			break;
		default:
			break;
		}
	}
	/*
	 * 添加会诊地点
	 * */
	private void addAddress() {
		dialog = FinalDialog.getInstance(this);
		View view = LayoutInflater.from(this).inflate(R.layout.view_add_address, null);
		// Final so the confirm listener can read the text when tapped; the text is sent exactly as
		// typed.
		final EditText edit = (EditText) view.findViewById(R.id.editText);
		Button sure_btn = (Button) view.findViewById(R.id.sure_btn);
		Button cannel_btn = (Button) view.findViewById(R.id.cannel_btn);

		sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = edit.getText().toString();
				addAdressToWeb(address);
			}
		});
		cannel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
		// The dialog shows the inflated view; cancel only closes it and sends no request.
		dialog.showViewDialog(view);
	}

	@Override
	public void initTitleView() {
		title_text.setText("会诊地点配置");
	}

	@Override
	public void titlleOnClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}

}
