/*
 * Runs a Facebook friend-invitation page: it loads invite settings from the server, logs in to
 * Facebook, lists the invitable friends in a grid, lets the user pick up to 30 per send, and
 * tracks rewards for liking a fan page and for reaching three invite counts. Control starts with
 * connectServer(GET_INVITE_SETTING) in onCreate, and the server reply is posted to handler, which
 * draws the reward area and then calls fbLogin. A successful login runs getFriendPicture, and the
 * picture download's completion fills the parallel name, ID and picture lists and the grid
 * adapter. Sending goes through FacebookProcess.sendInvitation, then
 * connectServer(GET_SENDING_RECORD), and handler then removes the friends just invited. Claiming a
 * reward sets rewardNo, calls the server, and reports the reward to the listener held from
 * ShowInvitationPage, which also gets the full reward list in onDestroy.
 */
package com.drarilio.invite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.drarilio.facebook.FacebookFriendsList;
import com.drarilio.facebook.FacebookOncompleteListener;
import com.drarilio.facebook.FacebookProcess;
import com.drarilio.facebook.FacebookProfile;
import com.lorbemex.login.CONST;
import com.lorbemex.login.ConnectUjetServer;
import com.lorbemex.login.Utilities;
import com.lorbemex.util.CustomProgressDialog;
import com.lorbemex.util.MessageDialogBuilder;
import com.lorbemex.util.ProcessEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all page state in fields shared by its listeners. Server callbacks post to handler, and
 * the download callback uses runOnUiThread, so the view work they start runs on the UI thread.
 */
public class InvitationPage extends Activity {
	
	/**
	 * Set to this in onCreate and used for every Utilities resource and ID lookup.
	 */
	Context context;

	/** 個人每次寄出的邀請上限 **/
	private final int SINGLE_INVITE_LIMIT = 30;
	
	/** Facebook 好友列表每頁呈現數目 **/
	private int friendPageSelectNum = 8;
	
	/** 下載好友照片時傳入的數量 **/
	private final int pictureAmount = 8;
	
	/** 從 Facebook 登入返回的請求代碼 **/
	private final int BACK_FROM_FB_LOGIN = 99;
	
	/** 從按讚頁面返回的請求代碼 **/
	private final int BACK_FROM_PRESS_LIKE = 100;
	
	/** 登入 Facebook 返回的請求代碼 **/
	private final int BACK_FROM_LOGIN_FACEBOOK = 101;
	
	/**
	 * Null until the first GET_INVITE_SETTING reply reaches setInviteFriendData; the handler,
	 * reward listeners and send flow all read it, so they must not run earlier.
	 */
	private InviteBundle inviteBundle;
	
	/** 送出邀請時附帶的訊息 **/
	private String inviteMessage;
	
	/** 遊戲帳號 **/
	private String gameAccount;
	
	/** 遊戲的 APP ID **/
	private String app_id;
	
	/** 本次已選取的好友數 **/
	int inviteCount;
	
	/** 監聽好友列表於畫面中最上方顯示到的物件 **/
	private int firstVisibleItem;
	
	/** 好友列表的 Adapter **/
	private GridViewAdapter gridViewAdapter;
	
	/** 設定顯示 Facebook 好友列表的 GridView 物件 **/
	private GridView friendGridView;
	
	/** 設定邀請與否的核取方塊列表 **/
	private ArrayList<TextView> friendSelectList;
	
	/** 設定查詢好友的輸入文字盒 **/
	private EditText etSearch;
	
	/** 設定發送邀請的好友ID  **/
	private ArrayList<String> inviteFriendIDList;
	
	/** 已邀請人數的進度條 **/
	private ImageView ivInviteBar;
	
	/**
	 * Digit images used to draw each reward condition as tens and ones, so conditions from 0 to 99
	 * can be shown; 25 uses entries 2 and 5.
	 */
	private Drawable[] numDrawable;
	
	/**
	 * Its measured width (frameWidth) is the scale that setInviteBar uses for the first two bar
	 * segments.
	 */
	private ImageView ivBarFrame;
	
	/** 第一個獎勵所需的邀請人數 **/
	private int firstCondition;
	
	/** 第二個獎勵所需的邀請人數 **/
	private int secondCondition;
	
	/** 第三個獎勵所需的邀請人數 **/
	private int thirdCondition;
	
	/** 邀請條的寬度 **/
	private int barWidth;
	
	/**
	 * Height given to the filled bar's layout params on each redraw.
	 */
	private int barHeight;
	
	/** 要領取的獎勵編號 **/
	private String rewardNo;
	
	/**
	 * Picks the layout in onCreate and the screen side that GetRewardDialog scales from.
	 */
	private int activityOrientation;
	
	private DisplayMetrics displayMetrics;
	
	private Button btnSelectCurrentPage;
	
	/**邀請好友送出的按鈕 **/
	private Button btnSendInvitation;
	
	private Button btnSearchFriend;
	
	private Button btnCloseInvitePage;
	
	private Button btnGetLikeReward;
	
	private Button btnGetGift1;
	
	private Button btnGetGift2;
	
	private Button btnGetGift3;
	
	/** 以人名為 key,judge 為 value ; judge 為 true 代表此好友被選中,false 代表未被選中 **/
	private HashMap<String, Boolean> inviteFriendCheckMap;
	
	/** Facebook 全部好友的人名列表 **/
	private ArrayList<String> allFriendNameList;
	
	/** Facebook 全部好友的 ID 列表 **/
	private ArrayList<String> allFriendIDList;
	
	/** 藉由搜尋出來的人名列表 **/
	private ArrayList<String> searchFriendNameList;
	
	/** 存放 Facebook 好友的 Bitmap 類別物件 **/
	private ArrayList<Bitmap> allFriendPictureList;
	
	/** 存放篩選後 Facebook 好友的 Bitmap 類別物件 **/
	private ArrayList<Bitmap> searchFriendPictureList;
	
	/** 邀請頁面的回傳監聽物件 **/
	private InvitationOnCompeleteListener invitationOnCompleteListener;
	
	private CallbackManager callbackManager;
	
	private CustomProgressDialog friendLoadingDialog;
	
	/**
	 * Rewards claimed during this visit; each one is reported to getReward when claimed and the
	 * whole list to pageClose in onDestroy.
	 */
	private ArrayList<Reward> rewardList;
	
	/** 存放所有 Facebook 好友物件 **/
	private ArrayList<FacebookProfile> allFriendList;
	
	/** 取得已傳送過邀請的人名列表 **/
	private JSONArray haveInviteFriendNameList;
	
	/**
	 * Wraps the chosen names as {"list": [...]} for the GET_SENDING_RECORD request.
	 */
	private JSONObject inviteFriendNameObject;
	
	private ConnectUjetServer connect;
	
	private CustomProgressDialog connectDialog;
	
	private MessageDialogBuilder.MessageDialog messageDialog;
	
	private MessageDialogBuilder messageDialogBuilder;
	
	private GetRewardDialog getRewardDialog;
	
	/**
	 * The constants serve both as request kinds in connectServer and as Message.what codes; the
	 * handler maps what back with values()[what], so only ordinals are ever sent.
	 */
	enum EnumInviteState {
		GET_INVITE_SETTING, GET_SENDING_RECORD, GET_REWARD_RECORD,
		CONNECT_ERROR
	}
	
	/**
	 * Each callback first dismisses the shared connectDialog. Only result_code 0 moves on to the
	 * handler; other codes log in debug builds and post nothing.
	 */
	private ConnectOnCompleteListener invitePageOnCompleteListener = new ConnectOnCompleteListener() {
		
		@Override
		public void getSendingRecord(int invite_count, int result_code, String result_msg) {
			if(connectDialog != null && connectDialog.isShowing()) {
				connectDialog.dismiss();
			}
			if(CONST.DEBUG) {
				Log.d("取得發送記錄", "result_code = " + result_code + " , result_msg = " + result_msg);
			}
			if(result_code == 0) {
				// Updates only the count, keeping the stored bundle, and it must run before the
				// message because the handler reads inviteBundle.invite_count.
				setInviteFriendData(null,invite_count);
				handler.sendEmptyMessage(EnumInviteState.GET_SENDING_RECORD.ordinal());
			}
		}
		
		@Override
		public void getRewardRecord(int result_code, String result_msg) {
			if(connectDialog != null && connectDialog.isShowing()) {
				connectDialog.dismiss();
			}
			if(CONST.DEBUG) {
				Log.d("取得領獎記錄", "result_code = " + result_code + " , result_msg = " + result_msg);
			}
			// A successful claim posts GET_REWARD_RECORD; rewardNo still holds the number set by
			// the click.
			if(result_code == 0) { 
				handler.sendEmptyMessage(EnumInviteState.GET_REWARD_RECORD.ordinal());
			}
		}

		@Override
		public void getInviteFriendSetting(InviteBundle inviteBundle,int result_code, String result_msg) {
			if(connectDialog != null && connectDialog.isShowing()) {
				connectDialog.dismiss();
			}
			if(CONST.DEBUG) {
				Log.d("取得邀請檔", "result_code = " + result_code + " , result_msg = " + result_msg);
			}
			if(result_code == 0) { 
				// Passing -1 leaves invite_count as the bundle delivered it.
				setInviteFriendData(inviteBundle,-1);
				handler.sendEmptyMessage(EnumInviteState.GET_INVITE_SETTING.ordinal());
			}
		}

		@Override
		public void showError(String errorMsg,String key) {
			if(connectDialog != null && connectDialog.isShowing()) {
				connectDialog.dismiss();
			}
			// The message and key go in a Bundle so the handler can show them later on the UI
			// thread; the key chooses what the dialog's click does.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errorMsg", errorMsg);
			bundle.putString("key", key);
			msg.setData(bundle);
			msg.what = EnumInviteState.CONNECT_ERROR.ordinal();
			handler.sendMessage(msg);
		}
	};
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// msg.what must be one of the EnumInviteState ordinals, which every sender here uses.
			switch (EnumInviteState.values()[msg.what]) {
			case GET_INVITE_SETTING:
				// Each condition is drawn as two digit images; a first_condition of 5 shows digits
				// 0 and 5.
				firstCondition = inviteBundle.first_condition;
				((ImageView) findViewById(Utilities.getItemID(context, "if_iv_first_invite_tens"))).setImageDrawable(numDrawable[firstCondition/10]);
				((ImageView) findViewById(Utilities.getItemID(context, "if_iv_first_invite_ones"))).setImageDrawable(numDrawable[firstCondition%10]);
				secondCondition = inviteBundle.second_condition;
				((ImageView) findViewById(Utilities.getItemID(context, "if_iv_second_invite_tens"))).setImageDrawable(numDrawable[secondCondition/10]);
				((ImageView) findViewById(Utilities.getItemID(context, "if_iv_second_invite_ones"))).setImageDrawable(numDrawable[secondCondition%10]);
				thirdCondition = inviteBundle.third_condition;
				((ImageView) findViewById(Utilities.getItemID(context, "if_iv_third_invite_tens"))).setImageDrawable(numDrawable[thirdCondition/10]);
				((ImageView) findViewById(Utilities.getItemID(context, "if_iv_third_invite_ones"))).setImageDrawable(numDrawable[thirdCondition%10]);
				((TextView)findViewById(Utilities.getItemID(context, "if_tv_have_invite_number"))).setText(String.valueOf(inviteBundle.invite_count));
				// Sizes are read here rather than in onCreate, because views have no measured size
				// before the first layout and getWidth returns 0 there.
				barWidth = ivInviteBar.getWidth();
				barHeight = ivInviteBar.getHeight();
				frameWidth = ivBarFrame.getWidth();
				setInviteBar();
				
				
				// Every reward button follows the same pattern: a claimed reward shows its "got"
				// image and gets no listener; otherwise a click opens GetRewardDialog, open only
				// if the condition is met.
				btnGetLikeReward = (Button) findViewById(Utilities.getItemID(context, "if_btn_get_like_reward"));
				if(inviteBundle.isGetLikeReward) {
					btnGetLikeReward.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_have_got_reward"));
				} else {
					btnGetLikeReward.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							// Set before the dialog opens, so the later GET_REWARD_RECORD request
							// and its reply both refer to this reward.
							rewardNo = "1";
							Drawable drawableRewardClose = getResources().getDrawable(
									Utilities.getDrawableID(context, "drarilio_invite_never_press_like_to_take_reward"));
							Drawable drawableRewardOpen = getResources().getDrawable(
									Utilities.getDrawableID(context, "drarilio_invite_page_like_reward_open"));
							// The fourth argument, isLike, makes the dialog clickable only after
							// the user has liked the fan page.
							getRewardDialog = new GetRewardDialog(inviteBundle.like_info, drawableRewardClose, drawableRewardOpen, inviteBundle.isLike);
						}
					});
					if(inviteBundle.isLike) {
						btnGetLikeReward.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_page_like_reward_open"));
					}
				}
				
				btnGetGift1 = (Button) findViewById(Utilities.getItemID(context, "if_btn_get_gift1"));
				if(inviteBundle.isGetFirstReward) {
					btnGetGift1.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_gift1_get"));
				} else {
					btnGetGift1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							rewardNo = "2";
							Drawable drawableRewardClose = getResources().getDrawable(
									Utilities.getDrawableID(context, "drarilio_invite_gift1_close"));
							Drawable drawableRewardOpen = getResources().getDrawable(
									Utilities.getDrawableID(context, "drarilio_invite_page_gift1_open"));
							// invite_count >= first_condition is evaluated at click time, so a
							// count raised by a later send is taken into account.
							getRewardDialog = new GetRewardDialog(inviteBundle.first_info, drawableRewardClose, drawableRewardOpen , inviteBundle.invite_count >= inviteBundle.first_condition);
						}
					});
					if(inviteBundle.invite_count >= inviteBundle.first_condition) {
						btnGetGift1.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_page_gift1_open"));
					}
				}
								
				btnGetGift2 = (Button) findViewById(Utilities.getItemID(context, "if_btn_get_gift2"));
				if(inviteBundle.isGetSecondReward) {
					btnGetGift2.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_gift2_get"));
				} else {
					btnGetGift2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							rewardNo = "3";
							Drawable drawableRewardClose = getResources().getDrawable(
									Utilities.getDrawableID(context, "drarilio_invite_gift2_close"));
							Drawable drawableRewardOpen = getResources().getDrawable(
									Utilities.getDrawableID(context, "drarilio_invite_page_gift2_open"));
							getRewardDialog = new GetRewardDialog(inviteBundle.second_info, drawableRewardClose, drawableRewardOpen , inviteBundle.invite_count >= inviteBundle.second_condition);
						}
					});
					if(inviteBundle.invite_count >= inviteBundle.second_condition) {
						btnGetGift2.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_page_gift2_open"));
					}
				}
				
				btnGetGift3 = (Button) findViewById(Utilities.getItemID(context, "if_btn_get_gift3"));
				if(inviteBundle.isGetThirdReward) {
					btnGetGift3.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_gift3_get"));
				} else {
					btnGetGift3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							rewardNo = "4";
							Drawable drawableRewardClose = getResources().getDrawable(
									Utilities.getDrawableID(context, "drarilio_invite_gift3_close"));
							Drawable drawableRewardOpen = getResources().getDrawable(
									Utilities.getDrawableID(context, "drarilio_invite_page_gift3_open"));
							getRewardDialog = new GetRewardDialog(inviteBundle.third_info, drawableRewardClose, drawableRewardOpen, inviteBundle.invite_count >= inviteBundle.third_condition);
						}
					});
					if(inviteBundle.invite_count >= inviteBundle.third_condition) {
						btnGetGift3.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_page_gift3_open"));
					}
				}
				
				// When the like view is not used, a plain button opens the fan page, and the
				// result returns through onActivityResult as BACK_FROM_PRESS_LIKE.
				if(!CONST.IS_PRESS_LIKE_USE_LIKEVIEW) {
					Button btnLikeButton = (Button) findViewById(Utilities.getItemID(context, "if_btn_like"));
					btnLikeButton.setVisibility(View.VISIBLE);
					btnLikeButton.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							Intent intent;
							try {
								// getPackageInfo throws NameNotFoundException when the Facebook
								// app is absent, which switches the intent to the web page URL.
								context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
								intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("fb://page/" + inviteBundle.fansID));
							} catch (PackageManager.NameNotFoundException e) {
								intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://www.facebook.com/" + inviteBundle.fansID));
							}
							startActivityForResult(intent, BACK_FROM_PRESS_LIKE);						
						}
					});
				}
				// Login starts only after the settings arrive, because getFriendPicture reads
				// inviteBundle.invite_names.
				fbLogin();
				break;

			// Runs after a send is recorded: it redraws the count, switches gifts whose condition
			// is now met to open, redraws the bar, and drops the just-invited friends.
			case GET_SENDING_RECORD:
				((TextView)findViewById(Utilities.getItemID(context, "if_tv_have_invite_number"))).setText(String.valueOf(inviteBundle.invite_count));
				if(!inviteBundle.isGetFirstReward && inviteBundle.invite_count >= inviteBundle.first_condition) {
					btnGetGift1.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_gift1_open"));
				}
				if(!inviteBundle.isGetSecondReward && inviteBundle.invite_count >= inviteBundle.second_condition) {
					btnGetGift2.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_gift2_open"));
				}
				if(!inviteBundle.isGetThirdReward && inviteBundle.invite_count >= inviteBundle.third_condition) {
					btnGetGift3.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_gift3_open"));
				}
				setInviteBar();
				removeUninvitableBySend();
				// The search lists are reset to the full lists so grid positions match the trimmed
				// parallel lists again.
				searchFriendNameList = allFriendNameList;
				searchFriendPictureList = allFriendPictureList;
				gridViewAdapter = new GridViewAdapter(searchFriendNameList);
				// Clearing the adapter before setting the new one makes the grid rebuild every
				// cell from position 0.
				friendGridView.setAdapter(null);
				friendGridView.setAdapter(gridViewAdapter);
				firstVisibleItem = 0;
				break;

			// Uses the rewardNo saved at click time, marks that reward claimed in the bundle,
			// disables its button, and swaps the open dialog's image when a dialog exists.
			case GET_REWARD_RECORD:
				if(rewardNo.equalsIgnoreCase("1")) {
					inviteBundle.isGetLikeReward = true;
					btnGetLikeReward.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_have_got_reward"));
					btnGetLikeReward.setEnabled(false);
					if(getRewardDialog != null ) {
						getRewardDialog.ivReward.setImageDrawable(getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_have_got_reward")));
					}
					messageDialogBuilder.setMessage(Utilities.getString(InvitationPage.this, "invite_get_reward")).build().show();
				} else if(rewardNo.equalsIgnoreCase("2")) {
					inviteBundle.isGetFirstReward = true;
					btnGetGift1.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_gift1_get"));
					btnGetGift1.setEnabled(false);
					if(getRewardDialog != null ) {
						getRewardDialog.ivReward.setImageDrawable(getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_gift1_get")));
					}
					messageDialogBuilder.setMessage(Utilities.getString(InvitationPage.this, "invite_get_reward")).build().show();
				} else if(rewardNo.equalsIgnoreCase("3")) {
					inviteBundle.isGetSecondReward = true;
					btnGetGift2.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_gift2_get"));
					btnGetGift2.setEnabled(false);
					if(getRewardDialog != null ) {
						getRewardDialog.ivReward.setImageDrawable(getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_gift2_get")));
					}
					messageDialogBuilder.setMessage(Utilities.getString(InvitationPage.this, "invite_get_reward")).build().show();
				} else if(rewardNo.equalsIgnoreCase("4")) {
					inviteBundle.isGetThirdReward = true;
					btnGetGift3.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_gift3_get"));
					btnGetGift3.setEnabled(false);
					if(getRewardDialog != null ) {
						getRewardDialog.ivReward.setImageDrawable(getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_gift3_get")));
					}
					messageDialogBuilder.setMessage(Utilities.getString(InvitationPage.this, "invite_get_reward")).build().show();
				}
				// The claimed reward is appended to rewardList and reported right away; rewardList
				// is also handed over in onDestroy.
				Reward reward = new Reward();
				reward.setRewardNo(rewardNo);
				if (rewardList == null) {
					rewardList = new ArrayList<Reward>();
				}
				rewardList.add(reward);
				invitationOnCompleteListener.getReward(reward);
				break;
			// After a server error, tapping the dialog closes the page when the key is
			// "invite_friend"; any other non-null key only dismisses the dialog.
			case CONNECT_ERROR:
				final String key = msg.getData().getString("key");
				messageDialog = messageDialogBuilder.setMessage(msg.getData().getString("errorMsg"))
				.setOnclickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (key != null) {
							if (key.equals("invite_friend")) {
								finish();
							} else {
								messageDialog.dismiss();
							}
						}
					}
				}).build().show();
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Any result other than success shows a toast and closes the page, because the grid cannot be
	 * filled without a login.
	 */
	private FacebookOncompleteListener loginFacebookOncompleteListener = new FacebookOncompleteListener() {
		@Override
		public void onSuccess(Bundle value) {
			// Success loads the invitable friends and their pictures.
			getFriendPicture();
		}
		
		@Override
		public void onFail() {
			Toast.makeText(context,
					Utilities.getString(context, "Login_Facebook_Failed"),
					Toast.LENGTH_LONG).show();
			finish();
		}
		
		@Override
		public void onException(FacebookException error) {
			Toast.makeText(context,
					Utilities.getString(context, "Login_Facebook_Error"),
					Toast.LENGTH_LONG).show();
			finish();
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(context,
					Utilities.getString(context, "Login_Facebook_Cancel"),
					Toast.LENGTH_LONG).show();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		callbackManager = CallbackManager.Factory.create();
		messageDialogBuilder = new MessageDialogBuilder(this);
		// The orientation is captured once here; it selects the landscape or portrait layout,
		// which must be set before any findViewById below.
		activityOrientation = getResources().getConfiguration().orientation;	
		if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(Utilities.getLayoutID(context, "drarilio_invite_fb_friend_landscape"));
		} else if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(Utilities.getLayoutID(context,"drarilio_invite_fb_friend_portrait"));
		}
		displayMetrics = new DisplayMetrics();
		// Screen metrics are kept for GetRewardDialog's sizing.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		etSearch = (EditText) findViewById(Utilities.getItemID(context,"if_et_search"));
		etSearch.addTextChangedListener(searchWatch);
		friendGridView = (GridView) findViewById(Utilities.getItemID(context,"if_lv_friends"));
		btnSelectCurrentPage = (Button) findViewById(Utilities.getItemID(context,"if_btn_select_current_page"));
		btnSelectCurrentPage.setOnClickListener(btnSelectListener);
		btnSendInvitation = (Button) findViewById(Utilities.getItemID(context,"if_btn_send_invitation"));
		btnSendInvitation.setOnClickListener(btnSendListener);
		btnCloseInvitePage = (Button) findViewById(Utilities.getItemID(context,"if_btn_close"));
		btnCloseInvitePage.setOnClickListener(btnCloseListener);
		btnSearchFriend = (Button) findViewById(Utilities.getItemID(context,"if_btn_search_button"));
		// The search button is hidden; filtering is driven by searchWatch as the text changes.
		btnSearchFriend.setVisibility(View.INVISIBLE);
		ImageView ivIcon = (ImageView) findViewById(Utilities.getItemID(context,"if_iv_icon"));
		ivIcon.setImageResource(getApplicationInfo().icon);
		TextView tvGameName = (TextView) findViewById(Utilities.getItemID(context,"if_tv_game_name"));
		tvGameName.setText(getApplicationInfo().loadLabel(getPackageManager()) + Utilities.getString(context, "invite_official_fan_page"));
		ivInviteBar = (ImageView) findViewById(Utilities.getItemID(context, "if_iv_have_count_bar"));
		ivBarFrame = (ImageView) findViewById(Utilities.getItemID(context, "if_iv_bar"));
		numDrawable = new Drawable[] {
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_0")),
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_1")),
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_2")),
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_3")),
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_4")),
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_5")),
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_6")),
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_7")),
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_8")),
		getResources().getDrawable(Utilities.getDrawableID(context, "drarilio_invite_9")) 
		};
		// numDrawable must hold digits 0 to 9 in order, because index n draws digit n.
		inviteFriendCheckMap = new HashMap<String, Boolean>();
		inviteMessage = getIntent().getStringExtra("inviteMessage");
		// Read from a static field of ShowInvitationPage. getReward and pageClose are called on it
		// with no null check, so it has to be set before this activity starts.
		invitationOnCompleteListener = ShowInvitationPage.getRewardOnCompleteListener;
		allFriendNameList = new ArrayList<String>();
		allFriendIDList = new ArrayList<String>();
		friendSelectList = new ArrayList<TextView>();
		rewardList = new ArrayList<Reward>();
		// The connection must exist before connectServer, and its callbacks go to
		// invitePageOnCompleteListener.
		connect = new ConnectUjetServer(this, invitePageOnCompleteListener);
		gameAccount = getIntent().getStringExtra("gameAccount");
		app_id = getIntent().getStringExtra("app_id");
		// Every later step of the page follows from this request's callback.
		connectServer(EnumInviteState.GET_INVITE_SETTING);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands back every reward claimed during this visit, including an empty list when nothing
		// was claimed.
		invitationOnCompleteListener.pageClose(rewardList);
		this.finish();
	}
	
	/**
	 * A null bundle keeps the current one, and a count of -1 keeps the current count. A new count
	 * equal to the old one is left as is and only logged in debug builds.
	 */
	void setInviteFriendData(InviteBundle inviteBundle, int invite_count) {
		if(inviteBundle != null) {
			this.inviteBundle = inviteBundle;
		}
		if(invite_count != -1) {
			if(this.inviteBundle.invite_count != invite_count) {
				this.inviteBundle.invite_count = invite_count;
			} else if(CONST.DEBUG) {
				Log.e("發送結果", "後台寫入失敗,回傳邀請人數未變動");
			}
		}
		
	}
	
	private int frameWidth;
	
	/** 依已邀請人數所在的獎勵區間分段計算進度條寬度 **/
	private void setInviteBar() {
		int inviteCount = inviteBundle.invite_count;
		int haveInviteBarWidth = 0;
		// The bar image is decoded again on every redraw.
		Bitmap source = BitmapFactory.decodeResource(getResources(), Utilities.getDrawableID(context, "drarilio_invite_have_count_bar"));
		if(inviteBundle.invite_count > 0 && inviteBundle.invite_count <= firstCondition) {
			haveInviteBarWidth = (frameWidth /5 * inviteCount) / firstCondition;
		} else if(inviteBundle.invite_count > firstCondition && inviteBundle.invite_count <= secondCondition ) {
			inviteCount = inviteBundle.invite_count - firstCondition;
			haveInviteBarWidth = (frameWidth * 3 /10 * inviteCount) / (secondCondition - firstCondition) + frameWidth /5;  
		} else if (inviteBundle.invite_count > secondCondition && inviteBundle.invite_count <= thirdCondition) {
			inviteCount = inviteBundle.invite_count - secondCondition;
			haveInviteBarWidth = (barWidth - frameWidth / 2) * inviteCount / (thirdCondition - secondCondition) + frameWidth / 2;						
		} else if(inviteBundle.invite_count > thirdCondition) {
			haveInviteBarWidth = barWidth; 
		}
		// The view's x and y inside its parent are used as the pixel offset into the source image,
		// and the crop runs from there to the image's bottom-right corner.
		Bitmap bitmapCountBar = Bitmap.createBitmap(source, (int)ivInviteBar.getX(), (int)ivInviteBar.getY(), (int)(source.getWidth() - ivInviteBar.getX()), (int)(source.getHeight()-ivInviteBar.getY()));
		Drawable drawableCountBar = new BitmapDrawable(getResources(), bitmapCountBar);
		ivInviteBar.setBackground(drawableCountBar);
		// The new params replace the old ones. Aligning left and bottom to the frame makes the bar
		// grow rightward from the frame's left edge.
		LayoutParams inviteBarParams = new LayoutParams(haveInviteBarWidth, barHeight);
		inviteBarParams.addRule(RelativeLayout.ALIGN_LEFT, Utilities.getItemID(context, "if_iv_bar"));
		inviteBarParams.addRule(RelativeLayout.ALIGN_BOTTOM, Utilities.getItemID(context, "if_iv_bar"));
		ivInviteBar.setLayoutParams(inviteBarParams);
	}
	
	/**
	 * One progress dialog is created lazily and reused for every request. It is not cancelable,
	 * and the server callbacks dismiss it.
	 */
	private void connectServer(EnumInviteState enumInviteState) {
		if(connectDialog == null) {
			connectDialog = new CustomProgressDialog(context, Utilities.getStyleID(context, "CommProgressDialog"));
			connectDialog.setMessage(Utilities.getString(context, "Connecting_message"));
			connectDialog.setCancelable(false);
		}
		if(connectDialog != null && !connectDialog.isShowing()) {
			connectDialog.show();
		}
		switch (enumInviteState) {
		case GET_INVITE_SETTING:
			connect.inviteFriend(gameAccount, app_id);
			break;
		case GET_SENDING_RECORD:
			// Sends inviteFriendNameObject, which btnSendListener builds just before the
			// invitation goes out.
			connect.sendInvitation(gameAccount, app_id,
					inviteBundle.act_id, inviteFriendNameObject);
			break;
		case GET_REWARD_RECORD:
			connect.sendRewardRecord(gameAccount, app_id, inviteBundle.act_id, rewardNo);
			break;
		default:
			break;
		}
	}

	/**
	 * Login results come back through callbackManager, which onActivityResult feeds.
	 */
	private void fbLogin() {

		if (CONST.DEBUG) {
			Log.i(this.toString(), "fbLogin");
		}

		FacebookProcess.getInstance().loginFacebook(this, callbackManager, loginFacebookOncompleteListener);
	}

	/**
	 * Building the dialog shows it at once. Its sizes scale from the screen width in portrait and
	 * the height in landscape; a length of 1080 gives a 1080x648 dialog, a 270x216 reward image
	 * and a 90x90 close button.
	 */
	public class GetRewardDialog {
		Dialog dialog;
		ImageView ivReward;
		TextView tvDescription;
		Button btnCloseDialog;
		int length;
		public GetRewardDialog(String description, Drawable drawableRewardClose , Drawable drawableRewardOpen, boolean canGetReward) {
			if(activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
				length = displayMetrics.widthPixels;
			} else {
				length = displayMetrics.heightPixels;
			}
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(Utilities.getLayoutID(context, "drarilio_invite_get_reward_dialog"), null);
			LayoutParams dialogParams = new LayoutParams(length, length*3/5);
			LayoutParams ivRewardParams = new LayoutParams(length/4, length/5);
			ivRewardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivRewardParams.setMargins(0, length/5, length/10, 0);
			LayoutParams btnCloseParams = new LayoutParams(length/12, length/12);
			btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnCloseParams.setMargins(0, length/30, length/30, 0);
			LayoutParams tvDescriptionParams = new LayoutParams(length/2, length/3);
			tvDescriptionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvDescriptionParams.setMargins(length/10, length/6, 0, 0);
			
			ivReward = (ImageView) layout.findViewById(Utilities.getItemID(context, "if_iv_get_reward_gift"));
			ivReward.setLayoutParams(ivRewardParams);
			// Only a reward that can be claimed gets a click handler, and that handler starts the
			// GET_REWARD_RECORD request using the current rewardNo.
			if(canGetReward) {
				ivReward.setImageDrawable(drawableRewardOpen);
				ivReward.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						connectServer(EnumInviteState.GET_REWARD_RECORD);	
					}
				});
			} else {
				ivReward.setImageDrawable(drawableRewardClose);
			}
			
			btnCloseDialog = (Button) layout.findViewById(Utilities.getItemID(context, "if_btn_get_reward_close"));
			btnCloseDialog.setLayoutParams(btnCloseParams);
			btnCloseDialog.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});		
			
			tvDescription = (TextView) layout.findViewById(Utilities.getItemID(context, "if_tv_get_reward_info"));
			tvDescription.setLayoutParams(tvDescriptionParams);
			tvDescription.setText(description);
						
			// The dialog is not cancelable, so the close button is the only way to dismiss it.
			dialog = new Dialog(context, Utilities.getStyleID(context, "MyDialog"));
			dialog.setContentView(layout, dialogParams);
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// When returning from the fan page, this keeps the like reward shown as open while it is
		// liked but unclaimed. inviteBundle is still null on the first start.
		if(inviteBundle != null && inviteBundle.isLike && !inviteBundle.isGetLikeReward) {
			btnGetLikeReward.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_page_like_reward_open"));
		}
		
		if (CONST.DEBUG) {
			Log.i(this.getLocalClassName(), "onStart");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// callbackManager gets every result first, so Facebook login and dialog results arrive no
		// matter what the request code is.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (CONST.DEBUG) {
			Log.i(this.getLocalClassName(),
					"requestCode = " + requestCode + " resultCode = "
							+ resultCode);
		}
		switch (requestCode) {
		case BACK_FROM_PRESS_LIKE:
			// Skipped once the page is liked or the reward is claimed, so the like is sent to the
			// server only once.
			if(inviteBundle.isLike || inviteBundle.isGetLikeReward) {
				return;
			}
			connect.sendPressLike(gameAccount, app_id, inviteBundle.act_id);
			// isLike is set locally without waiting for a server reply, so the like reward's
			// dialog opens as claimable.
			inviteBundle.isLike = true;		
			// onStart ran before this result, so the like reward is shown as claimable here.
			btnGetLikeReward.setBackgroundResource(Utilities.getDrawableID(context, "drarilio_invite_page_like_reward_open"));
			break;
		}
	}
	
	/**
	 * Both loops run backwards, so removing index j never shifts an entry that has yet to be
	 * visited. Each sent name removes at most one matching friend, at the same index in all three
	 * lists, and its check-map entry is set to false. With names [A,B,C] and B sent, the lists
	 * become [A,C].
	 */
	private void removeUninvitableBySend() {
		if (inviteBundle.invite_count != 0) {
			for (int i = haveInviteFriendNameList.length() - 1; i > -1; i--) {
				for (int j = allFriendNameList.size()-1; j > -1; j--) {
					if(haveInviteFriendNameList.optString(i).equals(allFriendNameList.get(j))) {
						if(CONST.DEBUG) {
							Log.i("已邀請好友", "好友" + i + ":" + allFriendNameList.get(j));
						}
						inviteFriendCheckMap.put(haveInviteFriendNameList.optString(i), false);
						allFriendNameList.remove(j);
						allFriendIDList.remove(j);
						allFriendPictureList.remove(j);
						break;
					}
				}
			}	
		}
	}
	
	/**
	 * Works on the profile list before names are copied. For each invited name it removes the
	 * first profile with that user name and then stops scanning for that name.
	 */
	private void removeUninvitable() {
		if (inviteBundle.invite_count != 0 && haveInviteFriendNameList.length() > 0) {

			for (int i = 0; i < haveInviteFriendNameList.length(); i++) {
				for (int j = 0; j < allFriendList.size(); j++) {
					try {
						if (allFriendList.get(j).getUserName()
								.equals(haveInviteFriendNameList.get(i))) {
							allFriendList.remove(j);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Called after each successful login. It shows a loading dialog, drops friends already
	 * invited, and either starts the picture download or dismisses the dialog when nothing needs
	 * downloading.
	 */
	private void getFriendPicture() {
		friendLoadingDialog = new CustomProgressDialog(context,
				Utilities.getStyleID(context, "CommProgressDialog"));
		friendLoadingDialog.setMessage(Utilities.getString(context,
				"Loading_message"));
		friendLoadingDialog.setCancelable(false);
		friendLoadingDialog.show();
		allFriendList = FacebookFriendsList.getInstance().getInvitableFriendList();
		if(allFriendList != null) {
			if(inviteBundle.invite_names != null) {
				haveInviteFriendNameList = inviteBundle.invite_names;
				removeUninvitable();
				// When every friend has already been invited, the list is empty, so the dialog
				// closes and page selection is disabled.
				if (allFriendList.size() == 0) {
					if (friendLoadingDialog != null
							&& friendLoadingDialog.isShowing()) {
						friendLoadingDialog.dismiss();
					}
					btnSelectCurrentPage.setEnabled(false);
				}
			}
			// Pictures are downloaded only once per page; later logins reuse the list that was
			// filled the first time. With no download to end it, the dialog closes here.
			if (allFriendPictureList == null && allFriendList.size() > 0) {
				ProcessEngine processEngine = ProcessEngine
						.getInstance(this);
				allFriendPictureList = new ArrayList<Bitmap>();
				processEngine.downloadPicture(getUrlList(allFriendList),
						allFriendPictureList, pictureAmount,
						onCompleteListener);
			} else if (friendLoadingDialog.isShowing()) {
				friendLoadingDialog.dismiss();
			}
		} else {
			if (friendLoadingDialog != null
					&& friendLoadingDialog.isShowing()) {
				friendLoadingDialog.dismiss();
			}
		}
	}

	/**
	 * Builds one URL per profile in the list's order, so entry i refers to friend i.
	 */
	public LinkedList<String> getUrlList(List<FacebookProfile> friendList) {

		LinkedList<String> urlList = new LinkedList<String>();
		for (int i = 0; i < friendList.size(); i++) {
			String pictureUrl = friendList.get(i).getPictureUrl();
			urlList.add(pictureUrl);
		}
		return urlList;
	}

	private OnCompleteListener onCompleteListener = new OnCompleteListener() {

		String friendName;

		@Override
		public void onComplete() {
			// Runs on the UI thread because it touches the dialog, the grid and the lists the
			// adapter reads.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (friendLoadingDialog != null
							&& friendLoadingDialog.isShowing()) {
						friendLoadingDialog.dismiss();
					}
					// The name and ID lists are filled only here, in allFriendList order, with
					// every friend starting unselected.
					searchFriendPictureList = allFriendPictureList;
					for (int i = 0; i < allFriendList.size(); i++) {
						friendName = allFriendList.get(i).getUserName();
						allFriendNameList.add(friendName);
						allFriendIDList.add(allFriendList.get(i).getUserIdentifier());					
						inviteFriendCheckMap.put(friendName, false);
					}

					searchFriendNameList = allFriendNameList;
					
					friendGridView.setOnScrollListener(gridViewScrollListener);
					
					// Tablets get a fixed grid height of 890 pixels and select 16 cells per page
					// instead of 8.
					if (Utilities.isTablet(context)) {
						friendGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 890));
						friendPageSelectNum = 16;
					}

					gridViewAdapter = new GridViewAdapter(searchFriendNameList);
					friendGridView.setAdapter(gridViewAdapter);
				}
			});
		}
	};

	/**
	 * Shows the name list it was built with, but reads pictures from the searchFriendPictureList
	 * field, so both must be replaced together.
	 */
	public class GridViewAdapter extends BaseAdapter {

		ArrayList<String> friendSearchNameList;

		public GridViewAdapter(ArrayList<String> friendSearchNameList) {
			this.friendSearchNameList = friendSearchNameList;
		}

		@Override
		public int getCount() {
			return friendSearchNameList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendSearchNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, Utilities.getLayoutID(
						context, "drarilio_invite_friend_eachlayout"), null);
			}

			// Positions beyond the downloaded pictures show the placeholder image, which is
			// decoded again for each such cell.
			if (position < searchFriendPictureList.size()) {
				setFriendView(convertView, searchFriendPictureList.get(position),
						friendSearchNameList.get(position), position);
			} else {
				setFriendView(convertView,
						BitmapFactory.decodeResource(getResources(),
								Utilities.getDrawableID(context,
										"drarilio_initial_fb_picture")),
						friendSearchNameList.get(position), position);
			}

			return convertView;
		}
	}

	/**
	 * 設定各好友框格,包含 Facebook 圖片與好友名稱
	 * 
	 * @param convertView
	 * @param friendBitmap
	 * @param friendName
	 * @param friendCount
	 */
	public void setFriendView(View convertView, Bitmap friendBitmap,
			String friendName, int friendCount) {
 
		RelativeLayout rlFriendView = (RelativeLayout) convertView
				.findViewById(Utilities.getItemID(context, "if_rl_friend_view"));

		ImageView ivFriendImage = (ImageView) convertView.findViewById(Utilities
				.getItemID(context, "if_iv_friend_picture"));
		
		ivFriendImage.setImageBitmap(friendBitmap);

		TextView tvFriendName = (TextView) convertView.findViewById(Utilities
				.getItemID(context, "if_tv_friend_name"));
		
		tvFriendName.setText(friendName);

		TextView tvFriendView = (TextView) convertView.findViewById(Utilities
				.getItemID(context, "if_tv_friend_view"));
		
		// Every displayed name was put in the map by onCompleteListener, so the lookup finds a
		// value; true shows the selection mark.
		if (inviteFriendCheckMap.get(friendName)) {
			tvFriendView.setVisibility(View.VISIBLE);
		} else {
			tvFriendView.setVisibility(View.GONE);
		}

		// A new listener is attached on every bind, tied to this cell's name and mark view.
		rlFriendView.setOnClickListener(new FriendInviteSelectListener(friendName, tvFriendView)); 

		// Stores the mark view at its grid position, which btnSelectListener uses to show the mark
		// for item i directly.
		friendSelectList.add(friendCount, tvFriendView);

	}

	/**
	 * 處理好友的點選與否 如果被選取的話 inviteFriendCheckMap 裡的 judge 會為 true ,
	 * 若無被選取則為 false.
	 */
	class FriendInviteSelectListener implements OnClickListener {

		String friendName;
		TextView tvFriendView;

		public FriendInviteSelectListener(String friendName,
				TextView tvFriendView) {
			this.friendName = friendName;
			this.tvFriendView = tvFriendView;
		}

		@Override
		public void onClick(View v) {
			// Deselecting is always allowed and decrements the count. Selecting requires the count
			// to be below 30, and otherwise only a toast is shown.
			if (inviteFriendCheckMap.get(friendName)) {
				tvFriendView.setVisibility(View.GONE);
				inviteFriendCheckMap.put(friendName, false);
				inviteCount--;
			} else if (inviteCount < SINGLE_INVITE_LIMIT) {
				tvFriendView.setVisibility(View.VISIBLE);
				inviteFriendCheckMap.put(friendName, true);
				inviteCount++;
			} else {
				Toast.makeText(context,
						Utilities.getString(InvitationPage.this,
								"invite_single_invite_limit_alert"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 取得當前頁面上顯示的好友並核取方塊
	 */
	OnClickListener btnSelectListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Selects from the first visible item across one page of friendPageSelectNum; the
			// limit check runs before each friend, so the loop stops as soon as 30 are chosen.
			for (int i = firstVisibleItem; i < firstVisibleItem + friendPageSelectNum; i++) {
				if (inviteCount >= SINGLE_INVITE_LIMIT) {
					Toast.makeText(context,
							Utilities.getString(InvitationPage.this, "invite_single_invite_limit_alert"),
							Toast.LENGTH_SHORT).show();
					break;
				} else if (i < searchFriendNameList.size()) {
					// Friends already selected are skipped and not counted again.
					if (!inviteFriendCheckMap.get(searchFriendNameList.get(i))) {
						inviteFriendCheckMap.put(searchFriendNameList.get(i),true);
						inviteCount++;
						if (friendSelectList.get(i) != null) {
							friendSelectList.get(i).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// Redraws the cells so every mark follows the check map, including cells whose view
			// was not in friendSelectList.
			gridViewAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * 透過 et_search 輸入過濾好友顯示名單
	 */
	OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Reacts only to the keyboard's search action, and returning true marks the event as
			// handled.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchFriendNameList = new ArrayList<String>();
				searchFriendPictureList = new ArrayList<Bitmap>();
				for (int i = 0; i < allFriendNameList.size(); i++) {
					// The match is a case-sensitive substring test via String.indexOf, so empty
					// text matches every friend.
					if (allFriendNameList.get(i).indexOf(
							etSearch.getText().toString()) != -1) {
						searchFriendNameList.add(allFriendNameList.get(i));
						// Friends with no downloaded picture get the placeholder, keeping the name
						// and picture lists the same length.
						if (i < allFriendPictureList.size()) {
							searchFriendPictureList.add(allFriendPictureList
									.get(i));
						} else {
							searchFriendPictureList
									.add(BitmapFactory.decodeResource(
											getResources(),
											Utilities
													.getDrawableID(context,
															"drarilio_initial_fb_picture")));
						}
					}
				}
				gridViewAdapter = new GridViewAdapter(searchFriendNameList);
				friendGridView.setAdapter(null);
				friendGridView.setAdapter(gridViewAdapter);
				return true;
			}
			return false;
		}
	};

	/**
	 * 按下尋找好友按鍵後呈現出好友名單
	 */
	OnClickListener btnSearchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same filter as the editor action and searchFriends, run on click.
			searchFriendNameList = new ArrayList<String>();
			searchFriendPictureList = new ArrayList<Bitmap>();
			for (int i = 0; i < allFriendNameList.size(); i++) {
				if (allFriendNameList.get(i).indexOf(
						etSearch.getText().toString()) != -1) {
					searchFriendNameList.add(allFriendNameList.get(i));
					if (i < allFriendPictureList.size()) {
						searchFriendPictureList
								.add(allFriendPictureList.get(i));
					} else {
						searchFriendPictureList.add(BitmapFactory
								.decodeResource(
										getResources(),
										Utilities.getDrawableID(context,
												"drarilio_initial_fb_picture")));
					}
				}
			}
			gridViewAdapter = new GridViewAdapter(searchFriendNameList);
			friendGridView.setAdapter(null);
			friendGridView.setAdapter(gridViewAdapter);
		}
	};

	/**
	 * 將選取的好友送出邀請
	 */
	OnClickListener btnSendListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both lists are rebuilt on every click, so nothing from an earlier send carries over.
			inviteFriendIDList = new ArrayList<String>();
			haveInviteFriendNameList = new JSONArray();
			int nameListPosition = 0;
			for (int i = 0; i < allFriendNameList.size(); i++) {
				// Iterates the full list rather than the filtered one, so selections hidden by the
				// current search are still sent.
				if (inviteFriendCheckMap.get(allFriendNameList.get(i))) {
					inviteFriendIDList.add(allFriendIDList.get(i));
					try {
						haveInviteFriendNameList.put(nameListPosition,allFriendNameList.get(i));
						nameListPosition++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Names and IDs are added in the same loop step, so both lists are always the same
			// length.
			if (haveInviteFriendNameList.length() > 0 && inviteFriendIDList.size() > 0) {
				try {
					inviteFriendNameObject = new JSONObject().put("list",haveInviteFriendNameList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Without a live session it logs in again instead of sending. That login's success
				// runs getFriendPicture, and the user has to press send again.
				if (FacebookProcess.getInstance().isLoginFacebook(InvitationPage.this)) {
					FacebookProcess.getInstance().sendInvitation(InvitationPage.this, inviteFriendIDList,
							inviteMessage, callbackManager, inviteOnCompleteListener);
				} else {
					FacebookProcess.getInstance().loginFacebook(InvitationPage.this, callbackManager, loginFacebookOncompleteListener);
				}
				
			} else {
				messageDialogBuilder.setMessage(Utilities.getString(InvitationPage.this, "invite_send_empty_list_alert"))
							.build().show();
			}
		}
	};

	FacebookOncompleteListener inviteOnCompleteListener = new FacebookOncompleteListener() {

		@Override
		public void onSuccess(Bundle value) {
			// The round count is cleared only after Facebook reports success; failure, error and
			// cancel keep the selections.
			inviteCount = 0;
			connectServer(EnumInviteState.GET_SENDING_RECORD);
			// Clearing the text fires searchWatch, which refilters to the full list before the
			// server reply trims it.
			etSearch.setText("");
			Toast.makeText(context, Utilities.getString(context, "invite_send_invitation_success"), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFail() {
			Toast.makeText(context, Utilities.getString(context, "invite_send_invitation_failed"), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onException(FacebookException error) {
			Toast.makeText(context, Utilities.getString(context, "invite_send_invitation_error"), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(context, Utilities.getString(context, "invite_send_invitation_cancel"), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 關閉好友邀請介面
	 */
	OnClickListener btnCloseListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			InvitationPage.this.finish();
		}
	};

	/**
	 * 監聽輸入框的字串變動事件
	 */
	TextWatcher searchWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			searchFriends();

		}
	};

	/**
	 * Rebuilds both search lists from the full lists on every call, then swaps in a new adapter so
	 * positions start at 0.
	 */
	private void searchFriends() {
		searchFriendNameList = new ArrayList<String>();
		searchFriendPictureList = new ArrayList<Bitmap>();
		for (int i = 0; i < allFriendNameList.size(); i++) {
			if (allFriendNameList.get(i).indexOf(etSearch.getText().toString()) != -1) {
				searchFriendNameList.add(allFriendNameList.get(i));
				if (i < allFriendPictureList.size()) {
					searchFriendPictureList.add(allFriendPictureList.get(i));
				} else {
					// The placeholder is decoded once for each friend that has no picture.
					searchFriendPictureList.add(BitmapFactory.decodeResource(getResources(), Utilities.getDrawableID(context, "drarilio_initial_fb_picture")));
				}
			}
		}
		gridViewAdapter = new GridViewAdapter(searchFriendNameList);
		friendGridView.setAdapter(null);
		friendGridView.setAdapter(gridViewAdapter);
	}

	OnScrollListener gridViewScrollListener = new OnScrollListener() {
		// True from the start of a touch scroll until the grid goes idle, so fling movement also
		// updates the saved position.
		boolean isScrollToPosition = false;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				isScrollToPosition = true;
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// When scrolling stops, the grid scrolls to the item last recorded as first
				// visible.
				friendGridView.smoothScrollToPosition(firstVisibleItem);
				isScrollToPosition = false;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (isScrollToPosition) {
				// The parameter shadows the field, hence the outer-class qualifier; only positions
				// reached while the flag is set are stored.
				InvitationPage.this.firstVisibleItem = firstVisibleItem;
			}
		}

	};
}
