/*
 * Runs the sign-up screen, which collects a mobile number, an SMS code and a password entered
 * twice. The code button first checks the number and requests a code. Only after the server
 * reports success does it disable itself and start a 120-second countdown on a worker thread,
 * which posts each remaining second to the handler. The register button validates the fields and
 * posts the registration. On success it opens the login screen and then logs in at once with the
 * same mobile and password. It stores the returned user and opens the main screen. The deviceToken
 * from the launching intent goes with both requests.
 */
package com.norlemex.dictor.app.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.ActivityUtils;
import com.norlemex.dictor.app.HaoyideApplication;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.UserInfoConfig;
import com.norlemex.dictor.app.activity.MainActivity;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.UserBean;
import com.norlemex.dictor.app.net.NetUtils;
import com.norlemex.dictor.app.utils.StringUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

/**
 * 注册类
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends FinalActivity{
    
    @ViewInject(id=R.id.mobile_edit)
    EditText mobileEdit; //手机号码
    @ViewInject(id=R.id.verificationCode_edit)
    EditText verificationCodeEdit; //验证码
    @ViewInject(id=R.id.password1_edit)
    EditText password1Edit; //密碼
    @ViewInject(id=R.id.password2_edit)
    EditText password2Edit; //确定密码
    
    @ViewInject(click = "titlleOnClick",id=R.id.left_text)
	TextView left_text;
    
    @ViewInject(id=R.id.title_text)
	TextView title_text;
    
    @ViewInject(click = "onClick",id=R.id.register_btn)
    Button register_btn; //注册按钮
    
    /**
     * Sleep between countdown ticks, in milliseconds.
     */
    private static final int EVERYTIME = 1000;//每次减少的时间
    /**
     * Countdown length in seconds; it is also the first value posted to the handler.
     */
    private static final int SUMTIME = 120;//倒计时的总时间
    @ViewInject(click = "onClick",id=R.id.verificationCode_btn)
    Button verificationCodeBtn; //手机获取验证码按钮
    
    /**
     * Taken from the "deviceToken" intent extra, so it is null when the caller did not supply one.
     * It is sent as "deviceNo" on registration and as "deviceToken" on login.
     */
    private String deviceToken;
    
    //显示倒计时
    private Handler handler = new Handler() {
        // msg.what carries the seconds left. The handler is created with the activity, so these
        // button updates run on that thread, not on the countdown thread. Zero ends the countdown
        // and makes the button usable again.
        public void handleMessage(Message msg) {
            int currTime = msg.what;
            if (currTime == 0) {
                verificationCodeBtn.setEnabled(true);
                verificationCodeBtn.setText("重新获取短信验证码");
            } else {
            	verificationCodeBtn.setText(currTime + "秒");
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ActivityUtils.addActivity(this);
        deviceToken =this.getIntent().getStringExtra("deviceToken");
    }
    
    /**
     * Both buttons name this method in their ViewInject click attribute, so it dispatches on the
     * view id.
     */
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.verificationCode_btn:
			getMessageCode();
			break;
		case R.id.register_btn:
			doSubmitData();
			break;
		}
	}
    
    @SuppressLint("NewApi")
	private void doSubmitData(){
        String mobile = mobileEdit.getText().toString();
        String verificationCode = verificationCodeEdit.getText().toString();
        String password1= password1Edit.getText().toString();
        String password2= password2Edit.getText().toString();
        
        // Fields are checked in this order, so just the first empty field, or then a mismatched
        // confirmation, is reported.
        if (mobile.isEmpty()) {
			ToastUtils.ToastShort(this, "手机号码不能为空");
		}else if (verificationCode.isEmpty()) {
			ToastUtils.ToastShort(this, "验证码不能为空");
		}else if (password1.isEmpty()) {
			ToastUtils.ToastShort(this, "密码不能为空");
		}else if (password2.isEmpty()) {
			ToastUtils.ToastShort(this, "确认密码不能为空");
		}else if (!password1.equals(password2)) {
			ToastUtils.ToastShort(this, "两次密码不一致");
		}else{
			register();
		}
    }
    
    /**
     * Reads the fields again rather than taking them from doSubmitData, so it sends whatever is in
     * the boxes when it is called. roleTypeId "2" matches the value sent on login.
     */
    private void register() {
        String mobile = mobileEdit.getText().toString();
        String password = password1Edit.getText().toString();
        String code = verificationCodeEdit.getText().toString();
        
        AjaxParams params = new AjaxParams();
        params.put("mobile", mobile);
        params.put("deviceNo", deviceToken);
        params.put("roleTypeId", "2");
        params.put("password", password);
        params.put("code", code);
		
		NetUtils.getIntence(this).getResult(HttpConfig.getinstance().Register, params, new AjaxCallBack<String>() {
    		// Only the success path is handled here. Order: open the login screen, show the toast,
    		// finish through ActivityUtils, then start the automatic login.
    		public void onSuccess(String t) {
    			Intent intent= new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				ToastUtils.ToastShort(RegisterActivity.this,"注册成功");
				ActivityUtils.finishActivity();
				doLogin();
    		}
    	});
    }
    //注册成功后登录
	private void doLogin() {
		String mobile = mobileEdit.getText().toString();
		String password= password1Edit.getText().toString();
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("roleTypeId", "2");
		params.put("postionX", HaoyideApplication.latitude+"");
		params.put("postionY", HaoyideApplication.longitude+"");
		params.put("deviceToken", deviceToken);
		NetUtils.getIntence(this).getResult(HttpConfig.getinstance().LOGIN, params, new AjaxCallBack<String>() {
    		public void onSuccess(String t) {
    			// Marks the session as logged in, parses the response into a UserBean and names it
    			// after the mobile number. It saves the user before switching to the main screen.
    			UserInfoConfig.isLogined=true;
    			UserBean user = JSON.parseObject(t, UserBean.class);
    			user.setName(mobile);
    			UserInfoConfig.commitUserInfo(user,RegisterActivity.this);
    			goMain();
    		}
    	});
	}
	/**
	 * Opens the main screen and then finishes an activity through ActivityUtils, the same helper
	 * this screen registered itself with in onCreate.
	 */
	private void goMain() {
		startActivity(new Intent(this, MainActivity.class));
		ActivityUtils.finishActivity();
	}
    
    //开始获取验证码
    private void getCode(){
        // Checks run in order: an empty number is rejected first, then a number that
        // StringUtils.isMobile refuses. Only a number that passes both is sent.
        String mobile = mobileEdit.getText().toString();
        if ("".equals(mobile)) {
            ToastUtils.ToastShort(this, "请输入手机号码");
            return;
        }else if (!StringUtils.isMobile(mobile)) {
            ToastUtils.ToastShort(this, "手机号码格式不合法");
            return;
        }else{
        	AjaxParams params = new AjaxParams();
        	params.put("mobile", mobile);
        	// Sends type "0" along with the mobile number on the code request.
        	params.put("type", "0");
			NetUtils.getIntence(this).getResult(HttpConfig.getinstance().VERIFICATIONCODE, params, new AjaxCallBack<String>() {
	        		public void onSuccess(String t) {
	        			ToastUtils.ToastShort(RegisterActivity.this, "验证码已发生");
                        // The countdown starts only after the server accepts the request, so the
                        // button stays enabled while the request is pending.
                        enbleCodeBtn();
	        		}
	        });
        }
    }
    /**
     * Disables the button before the thread starts, so it cannot be pressed again while the
     * countdown runs.
     */
    private void enbleCodeBtn() {
        verificationCodeBtn.setEnabled(false);
        new Thread(){
                public void run() {
                    // Posts SUMTIME+1 values, 120 down to 0, with EVERYTIME ms (1 s) between them.
                    // So 0 arrives after about 120 seconds. Leaving the screen ends the countdown.
                    for (int i = SUMTIME; i >= 0 && !isFinishing(); i--) {
                            handler.sendEmptyMessage(i);
                            try {
                                    sleep(EVERYTIME);
                            } catch (InterruptedException e) {
                                    e.printStackTrace();
                            }
                    }
            };
        }.start();
    }
    
    /**
     * Sends the code button's click to getCode.
     */
    private void getMessageCode() {
    	getCode();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Page analytics are keyed by the class name. The start here pairs with the end in
        // onPause.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

	@Override
	public void initTitleView() {
		title_text.setText("专家注册");
	}
	
	@Override
	public void titlleOnClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		}
	}
	
}
