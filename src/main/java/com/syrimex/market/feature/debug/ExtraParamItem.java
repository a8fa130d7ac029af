/*
 * Developer option that stores one extra request parameter, written as name=value, in preferences
 * under "add_param". A dialog edits or clears the stored text. loadExtraParams reads the same
 * preference back and turns it into a list of NameValuePair objects.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.net.http.NameValuePair;
import com.syrimex.market.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 添加额外请求参数
 */
public final class ExtraParamItem extends DeveloperTestItem {

	Activity activity;

	public ExtraParamItem(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final String getTitle() {
		return "添加额外请求参数";
	}

	@Override
	public final CharSequence getDescription() {
		// Shows "null" when nothing is stored, because the default passed here is null.
		return "当前额外请求参数："
				+ PrefsHelper.getString2(activity, null, "add_param", null)
				+ "\n必须是键值对格式且只能有一个键值对";
	}

	@Override
	public final CharSequence getHint() {
		return "输入空字符删除";
	}

	@Override
	public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
		MessageDialog.Builder builder = new MessageDialog.Builder(activity);
		builder.title = "添加额外请求参数";
		ParamEditDialog contentEditDialog = new ParamEditDialog(adapter);
		builder.setContentLayout(
				R.layout.dialog_app_china_content_edit, contentEditDialog);
		builder.cancelText = "取消";
		builder.setConfirmButton("确定", contentEditDialog);
		builder.show();
	}

	final class ParamEditDialog
			implements MessageDialog.OnButtonClickListener,
			MessageDialog.OnContentInflatedListener {
		private BaseAdapter adapter;
		private EditText editText;

		public ParamEditDialog(BaseAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public final void initView(View contentView) {
			editText = (EditText) contentView.findViewById(R.id.edit_dialogContent);
			editText.setHint("额外请求参数");
			editText.setText(
					PrefsHelper.getString2(activity, null, "add_param", null));
		}

		@Override
		public final boolean onButtonClick(MessageDialog dialog, View view) {
			final Editable editable = editText.getEditableText();
			String param = editable.toString();
			if (!TextUtils.isEmpty(param)) {
				int firstEq = param.indexOf('=');
				int lastEq = param.lastIndexOf('=');
				// Requires exactly one '=' that is not the first character. "a=1" passes, while
				// "=1" and "a=1=2" are rejected and nothing is saved. "a=" passes here, but
				// loadExtraParams later drops it for its empty value.
				if (firstEq <= 0 || firstEq != lastEq) {
					ToastUtils.show(activity, "非法的Param");
					// Returns true after a rejection and false after saving or clearing; the
					// adapter is notified only on the latter path.
					return true;
				}
				PrefsHelper.putString(activity, null, "add_param", param);
			} else {
				// Empty input removes the key instead of storing an empty string.
				PrefsHelper.removeKeys(activity, null, new String[]{"add_param"});
				ToastUtils.show(activity, "已清除额外请求参数");
			}
			adapter.notifyDataSetChanged();
			return false;
		}
	}

	/**
	 * Returns null when nothing is stored; otherwise it returns a list, which is empty if no piece
	 * is valid.
	 */
	public static List<NameValuePair> loadExtraParams(Context context) {
		String add_param = PrefsHelper.getString2(context, null,
				"add_param", "");
		if (TextUtils.isEmpty(add_param)) {
			return null;
		}
		List<NameValuePair> params = new LinkedList<>();
		try {
			// Splits on '&' and applies the same one-'=' rule to each trimmed piece, so "a&b=1"
			// passes the dialog and yields only b=1.
			String[] split = add_param.split("&");
			int firstEq, lastEq;
			for (String p : split) {
				p = p.trim();
				firstEq = p.indexOf('=');
				lastEq = p.lastIndexOf('=');
				if (firstEq <= 0 || firstEq != lastEq) {
					continue;
				}
				String name = p.substring(0, firstEq);
				String value = p.substring(firstEq + 1);
				if (name.length() > 0 && value.length() > 0) {
					params.add(new NameValuePair(name, value));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

}
