/*
 * Implements the SDK handle without any external login. Initialisation and login succeed at once;
 * login returns the stored ssoid with code 2001. The CP login step reports, with code 2002, the
 * flower total read from a local JSON file. readFlowers and ReadFile are static and read the same
 * file that the payment classes write after a successful payment.
 */
package main.opalyer.business.sdk;

import android.content.Context;

import com.orange.player.MyApplication;
import com.orange.player.listener.Callback;
import com.orange.player.listener.IParameter;

import java.io.File;

import main.opalyer.Splash.SplashModel;
import main.opalyer.business.interdata.SDKHandle;
import main.opalyer.rbrs.OWRFile;
import main.opalyer.rbrs.utils.OrgConfigPath;

import org.json.JSONArray;
import org.json.JSONException;

public class SDKLogin implements SDKHandle {

	private String ssoid = "",
			 token = "";

	private Context context;
	private SplashModel model;

	public SDKLogin(Context context)
	{
		this.context = context;
		// Copied once at construction, so later changes in MyApplication are not seen.
		ssoid = MyApplication.ssoid;
		model = new SplashModel(context);
	}

	/**
	 * 初始化SDK
	 * @param finishListener
	 */
	@Override
	public void startInit(Callback.onInitFinishListener finishListener)
	{
		// Reports success at once with code 10011; nothing is initialised here.
		IParameter iParameter = new IParameter(10011, "this is success when zhe parameter getting");
		finishListener.onSuccess(iParameter);
	}

	/**
	 * 通过SDK登陆
	 * @param finishListener
	 */
	@Override
	public void startLogin(Callback.onInitFinishListener finishListener)
	{
		startSDKMore(finishListener);
	}

	/**
	 * 通过SDK登陆后在其回调中执行
	 * 可用来获得从SDK需要的额外参数，例如部分游戏联运SDK需要从SDK获得的
	 * @param finishListener
	 */
	@Override
	public void startSDKMore(Callback.onInitFinishListener finishListener)
	{
		//基础版用户的唯一ID传回
		IParameter iParameter = new IParameter(2001, ssoid);
		finishListener.onSuccess(iParameter);
	}

	/**
	 * 通过CP服务器登陆
	 * 可用来在登陆后获取额外信息，这里读取本地记录的可兑换成光
	 * @param finishListener
	 */
	@Override
	public void loginCP(Callback.onInitFinishListener finishListener)
	{
		readFlowers(finishListener);
	}

	
	/**
	 * Sums the int at index 3 of each inner array: [[a,b,c,6],[a,b,c,4]] gives 10, sent as reCode
	 * with code 2002. A missing or empty file yields "", which fails to parse. That case, a null,
	 * a memory error or a negative sum all fall through to reCode 0, so the listener always gets
	 * onSuccess.
	 */
	public static void readFlowers(Callback.onInitFinishListener finishListener)
	{
		int read = 0;
		try
		{
			JSONArray jsonArray;
			String path = OrgConfigPath.PathBase + "/comm.chengguang";
			
			String resultStr = ReadFile(path);

			jsonArray = new JSONArray(resultStr);
			for(int i=0;i<jsonArray.length();i++)
			{
				read += jsonArray.getJSONArray(i).getInt(3);
			}
			if(read>=0){
				IParameter iParameter = new IParameter(2002, "0");
				iParameter.reCode = read;
				finishListener.onSuccess(iParameter);
				return;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		} catch (OutOfMemoryError e) {
		}
		IParameter iParameter = new IParameter(2002, "0");
		iParameter.reCode = 0;
		finishListener.onSuccess(iParameter);
	}
	
	
	/**
	 * Returns "" when the file does not exist, otherwise the text OWRFile reads.
	 */
	public static String ReadFile(String path)
	{
		String res = "";
		
		File f = new File(path);
		
		if(f.exists())
		{
			OWRFile fd = new OWRFile(path, false);
			res = fd.read_string();
		}
		
		return res;
	}


}
