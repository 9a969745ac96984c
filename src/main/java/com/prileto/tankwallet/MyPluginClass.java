/*
 * Bridges Unity script calls to Android features through one headless Fragment attached to the
 * Unity activity. Unity gets the instance with GetIns. Each method then either launches a helper
 * activity (payment, photo, MAC lookup) with its arguments as extras, or reads or writes the
 * system clipboard directly. Only the callback object name from the first GetIns call is kept.
 */
package com.prileto.tankwallet;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.prileto.tankwallet.Alipay.PayDemoActivity;
import com.unity3d.player.UnityPlayer;

public class MyPluginClass extends Fragment {
	private static final String TAG = "MyPlugin";
	
	/**
	 * Single shared instance; once set it stays for the process, so later GetIns calls return it
	 * and ignore their argument.
	 */
	private static MyPluginClass Ins = null;
	private String gameObjectName;
	Context mContext = null;
	//设置剪贴板
	public static ClipboardManager clipboard = null;
	
	public static MyPluginClass GetIns(String gameObjectName)
	{
		if(Ins == null)
		{
			Ins = new MyPluginClass();
			Ins.gameObjectName = gameObjectName;
			// The add is committed asynchronously; the methods below use getActivity and
			// startActivity, which need the fragment attached to the activity first.
			UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Ins, TAG).commit();
		}
		return Ins;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes of the host activity, so Ins remains
		// the attached fragment.
		setRetainInstance(true);
	}

    //Alipay test
	public void Alipay_Pay(float Payvalue,String Payback)
	{
		UnityPlayer.UnitySendMessage(gameObjectName, "PluginCallBack", "Hello Alipay");
		Intent intent = new Intent(getActivity(), PayDemoActivity.class);
		// The amount travels as a float extra named mValue and the callback text as mStr.
		intent.putExtra("mValue", Payvalue);
		intent.putExtra("mStr", Payback);
		startActivity(intent);
	}

     //WX test
	public void WX_Pay(String wxData) {
		Intent pay = new Intent(getActivity(), PayActivity.class);
		pay.putExtra("mContent", wxData);
		startActivity(pay);
	}

	public void PhotoControl(int type) {
		Intent photo = new Intent(getActivity(), PhotoClass.class);
		photo.putExtra("mType", type);
		startActivity(photo);
	}

	//complete clipboard
	public void copyTextToClipboard(String takeTxt) throws Exception {
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the primary clip with the given text as plain text, then shows a short
		// confirmation toast.
		ClipData clip = ClipData.newPlainText("Label", takeTxt);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(getActivity(), "钱包地址复制成功", Toast.LENGTH_SHORT).show();
	}
	//get TextFromClipboard
	public String GetTextFormClipboard()
	{
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns the first clip item's text only when a primary clip exists and is plain text;
		// otherwise null.
		if(clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
		{
			ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
			return item.getText().toString();
		}
		else
			return null;
	}




	public void GetMac() {
		Intent mac = new Intent(getActivity(), GetMac.class);
		startActivity(mac);
	}



}
