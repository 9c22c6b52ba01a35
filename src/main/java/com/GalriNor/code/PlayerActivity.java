/*
 * A full-screen LibVLC player that browses and plays a catalogue held in AppData: live channels,
 * movies and two series groups, plus an info view built locally. onCreate wires the views, builds
 * the info categories and restores the last mode and positions from preferences. onStart creates a
 * fresh LibVLC and MediaPlayer and calls playItem, which builds stream and logo URLs from baseUrl
 * and AppData.hash, starts playback and launches a background task for EPG or movie details. Two
 * sets of positions are shared by all handlers: mode, categoryPos and channelPos follow what the
 * popup grids show, while savedMode, savedCategoryPos and savedChannelPos follow what is playing
 * and are written back in onStop. Touch gestures, the seek bar and remote keys drive zapping,
 * seeking, volume and brightness.
 */
package com.GalriNor.code;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import adapter.CategoryAdapter;
import adapter.ChannelAdapter;
import model.AppData;
import model.Category;
import model.Channel;
import player.VoutCallback;
import util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Implementing View.OnKeyListener lets the activity be registered on the seek bar, so key-up
 * events there reach onKey, which applies a seek that onKeyDown has only previewed.
 */
public class PlayerActivity extends Activity implements View.OnKeyListener {
	// 网络地址
	public String baseUrl;

	/**
	 * These two lists are the instances handed to the adapters in onCreate, so every handler
	 * clears and refills them and then calls notifyDataSetChanged rather than assigning new lists.
	 */
	public ArrayList<Category> displayedCategories = new ArrayList<>();
	public ArrayList<Channel> displayedChannels = new ArrayList<>();
	/**
	 * currentCategory is the category being browsed in the popup, and playingCategory is the one
	 * whose item is playing; they differ while the user browses elsewhere.
	 */
	public Category currentCategory;
	public Category playingCategory;
	public Channel currentChannel;
	/**
	 * Mode values used here are 0 live, 1 movies, 2 serieAr, 3 serieFr and 4 info; getCategory
	 * maps only 0 to 3 and returns null for 4.
	 */
	public int mode;

	/**
	 * categoryPos and channelPos track the popup grids, while the saved trio tracks the playing
	 * item. playItem(true) copies the browse positions into the saved ones, and playItem(false)
	 * reads only the saved ones.
	 */
	public int categoryPos;
	public int channelPos;
	public int savedMode;
	public int savedCategoryPos;
	public int savedChannelPos;

	// 弹出窗口
	public LinearLayout popupLayout;
	// 频道面板
	public LinearLayout channelsPanel;
	// 直播点播切换按钮
	public RadioGroup mainRadioGroup;
	public RadioButton liveButton;
	public RadioButton movieButton;
	public RadioButton serieArButton;
	public RadioButton serieFrButton;
	public RadioButton infoButton;
	// 分类列表
	public GridView categoryList;
	public CategoryAdapter categoryAdapter;
	// 频道列表
	public GridView channelList;
	public ChannelAdapter channelAdapter;
	// 频道图标
	public ImageView channelIcon;
	// 频道名
	public TextView channelName;
	// 分类名
	public TextView categoryName;
	// 时钟
	public TextView currentTime;
	/**
	 * Formats both the clock and EPG start times as 24-hour HH:mm.
	 */
	public SimpleDateFormat timeFormat;
	// 节目信息
	public LinearLayout epgBar;
	public ProgressBar epgProgress;
	public TextView epgStartCurrent;
	public TextView epgStartNext;
	public TextView epgCurrent;
	public TextView epgNext;
	// 视频信息
	public LinearLayout vodBar;
	public TextView vodYear;
	public TextView vodGenre;
	public TextView vodActors;

	/**
	 * A new LibVLC and MediaPlayer are made in each onStart and released in each onStop, so these
	 * fields point at different objects after every restart; mediaPlayer stays null until the
	 * first onStart.
	 */
	public LibVLC vlc;
	public SurfaceView videoSurface;
	public SurfaceHolder surfaceHolder;
	public MediaPlayer mediaPlayer = null;
	/**
	 * Loaded from preferences in onCreate and written back in onStop, holding the player time
	 * taken by getPlaybackTime.
	 */
	public long lastPlaybackTime = 0;

	// 音频管理
	public AudioManager audioManager;
	// 最大音量
	public int maxVolume;
	// 当前音量
	public int volume = -1;
	// 当前亮度
	public float brightness = -1;
	// 快进标志
	public Boolean seeking = false;
	// 播放条
	public LinearLayout controlsBar;
	public ImageView prevButton;
	public ImageView playButton;
	public ImageView nextButton;
	public TextView positionText;
	public TextView durationText;
	public SeekBar progressBar;
	public ProgressBar loadingBar;
	public LinearLayout defLayout;

	/**
	 * duration is handled as seconds: every seek multiplies the computed position by 1000 before
	 * setTime. hideControlsTime is set to the current playback time whenever this class shows the
	 * control bar, and to 0 when the bar is touched or a key seek ends.
	 */
	public long duration = 0;
	public long hideControlsTime = 0;

	// 音量与亮度
	public View operationView;
	public ImageView operationBg;
	public ImageView operationPercent;

	/**
	 * Fed from onTouchEvent; GestureHandler turns taps into panel toggles and vertical drags into
	 * volume or brightness changes.
	 */
	public GestureDetector gestureDetector;

	/**
	 * One instance of each listener is kept so they can be swapped on the grids: the info button
	 * binds the two info listeners, and the other mode buttons and showChannelPanel bind the
	 * catalogue ones back.
	 */
	public CategoryClickListener categoryClickListener;
	public ChannelClickListener channelClickListener;
	public InfoCategoryClickListener infoCategoryClickListener;
	public InfoChannelClickListener infoChannelClickListener;

	//-----------------------------------------------------------------------------

	public PlayerActivity() {
		// 两次 Base64 解码，第一次的结果先去掉前 10 个字符
		byte[] decoded = Base64.decode("bWFnY2FtZXZpbGFIUjBjRG92TDJsd2RIWXVjMmhoY21sdVp6SmhiR3d1Ym1WMA", Base64.DEFAULT);
		// new String(decoded) uses the platform default charset, and substring(10) throws if the
		// first decoded text is shorter than ten characters.
		byte[] urlBytes = Base64.decode(new String(decoded).substring(10), Base64.DEFAULT);
		// baseUrl is the prefix of every logo, stream, EPG and movie-detail request built in
		// playItem and the background tasks.
		baseUrl = new String(urlBytes);

		categoryClickListener = new CategoryClickListener();
		channelClickListener = new ChannelClickListener();
		infoCategoryClickListener = new InfoCategoryClickListener();
		infoChannelClickListener = new InfoChannelClickListener();
	}

	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_player);

		// 检测手势操作
		gestureDetector = new GestureDetector(this, new GestureHandler());

		timeFormat = new SimpleDateFormat("HH:mm");

		// 音量与亮度
		operationView = findViewById(R.id.operation_volume_brightness);
		operationPercent = findViewById(R.id.operation_percent);
		operationBg = findViewById(R.id.operation_bg);

		// 初始化音量管理器
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// 获取当前装置的最大音量
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 获取目前音量
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 默认亮度
		brightness = 0.50f;

		popupLayout = findViewById(R.id.popupwin);
		// The popup starts hidden while the channel panel inside it is set visible, so the rest of
		// the class shows or hides the whole menu through popupLayout alone.
		popupLayout.setVisibility(View.GONE);
		channelsPanel = findViewById(R.id.pop_channels);
		mainRadioGroup = findViewById(R.id.main_list);
		categoryList = findViewById(R.id.cat_list);
		channelList = findViewById(R.id.chn_list);
		// 显示菜单
		channelsPanel.setVisibility(View.VISIBLE);

		channelIcon = findViewById(R.id.channel_icon);
		channelName = findViewById(R.id.channel_name);
		categoryName = findViewById(R.id.package_name);
		currentTime = findViewById(R.id.current_time);
		// epg 信息
		epgBar = findViewById(R.id.epg_bar);
		epgProgress = findViewById(R.id.epg_progressbar);
		epgStartCurrent = findViewById(R.id.epg_start_current);
		epgStartNext = findViewById(R.id.epg_start_next);
		epgCurrent = findViewById(R.id.epg_current);
		epgNext = findViewById(R.id.epg_next);
		// vod 信息
		vodBar = findViewById(R.id.vod_bar);
		vodYear = findViewById(R.id.vod_year);
		vodGenre = findViewById(R.id.vod_genre);
		vodActors = findViewById(R.id.vod_actors);

		// 播放控制条
		controlsBar = findViewById(R.id.rlPlayerContorls);
		positionText = findViewById(R.id.tvVideoCurrent);
		durationText = findViewById(R.id.tvVideoDuration);
		progressBar = findViewById(R.id.sbPlayerProgress);
		playButton = findViewById(R.id.btnPlay);
		prevButton = findViewById(R.id.btnPrev);
		nextButton = findViewById(R.id.btnNext);
		loadingBar = findViewById(R.id.pbLoading);
		defLayout = findViewById(R.id.def_lay);

		// 隐藏控制条
		controlsBar.setVisibility(View.GONE);

		// Returning true consumes touches on the bar, so they never reach onTouchEvent and the
		// gesture detector; the touch also resets hideControlsTime to 0.
		controlsBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideControlsTime = 0;
                return true;
            }
        });

		// On press the play button cycles three states: playing goes to pause, paused resumes, and
		// any other state calls playItem(false), which restarts the saved item from the beginning.
		// The event is always consumed.
		playButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					if ( mediaPlayer.isPlaying() ) {
						pausePlayback();
					} else if (mediaPlayer.getPlayerState() == Media.State.Paused) {
						resumePlayback();
					} else {
						playItem(false);
					}
				}
				return true;
			}
		});

		// Works only while the popup is hidden. It steps savedChannelPos back within the playing
		// category and replays through playItem(false), so the browse positions are left alone; at
		// position 0 nothing happens.
		prevButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					if ( popupLayout.getVisibility() != View.VISIBLE) {
						if (savedChannelPos > 0) {
							savedChannelPos--;
							playItem(false);
							controlsBar.setVisibility(View.VISIBLE);
							hideControlsTime = getPlaybackTime();
						}
					}
				}
				return true;
			}
		});

		nextButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					if ( popupLayout.getVisibility() != View.VISIBLE ) {
						// Upper bound of the step forward: with 10 items and savedChannelPos 9, 9
						// + 1 < 10 is false, so the last item does not wrap.
						if (savedChannelPos + 1 < playingCategory.channels.size()) {
							savedChannelPos++;
							playItem(false);
							controlsBar.setVisibility(View.VISIBLE);
							hideControlsTime = getPlaybackTime();
						}
					}
				}
				return true;
			}
		});

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Marks a drag in progress; it is cleared again when the finger lifts.
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;

                int progress = seekBar.getProgress();
                // Progress is read as a percentage of duration in seconds. Example: duration 3600
                // and progress 25 give position 900, and setTime receives 900000.
                int position = (int)(duration * progress / 100);

				seekBar.setProgress(progress);

				mediaPlayer.setTime(position * 1000);
            }
        });
		// Key events while the seek bar has focus go to this activity's onKey instead of only the
		// bar's default handling.
		progressBar.setOnKeyListener(this);

        videoSurface = findViewById(R.id.sfVideoPlayer);

		// 直播按钮单击事件
		liveButton = findViewById(R.id.btnLive);
		// Rebinds the catalogue listeners first, because the info view may have replaced them. It
		// then loads the live categories, opens the first one, and checks the saved item only when
		// playback is in this mode and in category 0.
		liveButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
				categoryList.setOnItemClickListener(categoryClickListener);
				channelList.setOnItemClickListener(channelClickListener);

				// 显示菜单
				channelsPanel.setVisibility(View.VISIBLE);
				// 设置当前模式
				mode = 0;
				// 清空分类列表
				displayedCategories.clear();
				// 显示当前模式全部分类
				displayedCategories.addAll(AppData.liveCategories);
				// 通知适配器数据新增变化
				categoryAdapter.notifyDataSetChanged();
				// 设置分类列表选中项
				// 默认第一个分类
				categoryPos = 0;
				// 清空频道列表
				displayedChannels.clear();
				// 默认第一个频道
				if ( AppData.liveCategories.size() > 0 ) {
					currentCategory = AppData.liveCategories.get(categoryPos);
					displayedChannels.addAll(currentCategory.channels);
				} else {
					currentCategory = null;
				}

				// 通知适配器数据新增变化
				channelAdapter.notifyDataSetChanged();
				// 设置频道列表选中项
				channelPos = 0;

				// 选中 分类列表 选项
				categoryList.setItemChecked(categoryPos, true);

				// 选中 频道列表 选项 
				if (savedMode == mode
						&& savedCategoryPos == categoryPos) {
					channelList.setItemChecked(savedChannelPos, true);
				} else {
					// No row sits at -1, so this leaves no channel row checked in single-choice
					// mode.
					channelList.setItemChecked(-1, true);
				}

				// 定位到选中位置
				categoryList.smoothScrollToPositionFromTop(categoryPos, 0, 100);
				categoryList.setSelection(categoryPos);
				// 设置焦点
				categoryList.requestFocus();
    		}
    	});

		// Each group button is hidden when its category list is empty, so the user cannot switch
		// to a mode with nothing to show.
		if ( AppData.liveCategories.isEmpty() ) {
			liveButton.setVisibility(View.GONE);
		}

		movieButton = findViewById(R.id.btnMovie);
		movieButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
				categoryList.setOnItemClickListener(categoryClickListener);
				channelList.setOnItemClickListener(channelClickListener);

				// An empty movie group returns after rebinding the listeners but before mode or
				// the lists change, so the popup keeps its previous contents.
				if ( AppData.movieCategories.size() == 0 ) {
					return;
				}
				// 显示菜单
				channelsPanel.setVisibility(View.VISIBLE);
				// 设置当前模式
				mode = 1;
				// 清空分类列表
				displayedCategories.clear();
				// 显示当前模式全部分类
				displayedCategories.addAll(AppData.movieCategories);
				// 通知适配器数据新增变化
				categoryAdapter.notifyDataSetChanged();
				// 设置分类列表选中项
				// 默认第一个分类
				categoryPos = 0;
				// 清空频道列表
				displayedChannels.clear();
				// 默认第一个频道
				if ( AppData.movieCategories.size() > 0 ) {
					currentCategory = AppData.movieCategories.get(categoryPos);
					displayedChannels.addAll(currentCategory.channels);
				} else {
					currentCategory = null;
				}

				// 通知适配器数据新增变化
				channelAdapter.notifyDataSetChanged();
				// 设置频道列表选中项
				channelPos = 0;

				// 选中 分类列表 选项
				categoryList.setItemChecked(categoryPos, true);

				// 选中 频道列表 选项 
				if (savedMode == mode
						&& savedCategoryPos == categoryPos) {
					channelList.setItemChecked(savedChannelPos, true);
				} else {
					channelList.setItemChecked(-1, true);
				}

				// 定位到选中位置
				categoryList.smoothScrollToPositionFromTop(categoryPos, 0, 100);
				categoryList.setSelection(categoryPos);
				// 设置焦点
				categoryList.requestFocus();
    		}
    	});

		if ( AppData.movieCategories.isEmpty() ) {
			movieButton.setVisibility(View.GONE);
		}

		serieArButton = findViewById(R.id.btnSerieAr);
		serieArButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
				categoryList.setOnItemClickListener(categoryClickListener);
				channelList.setOnItemClickListener(channelClickListener);

				if ( AppData.serieArCategories.size() == 0 ) {
					return;
				}
				// 显示菜单
				channelsPanel.setVisibility(View.VISIBLE);
				// 设置当前模式
				mode = 2;
				// 清空分类列表
				displayedCategories.clear();
				// 显示当前模式全部分类
				displayedCategories.addAll(AppData.serieArCategories);
				// 通知适配器数据新增变化
				categoryAdapter.notifyDataSetChanged();
				// 设置分类列表选中项
				// 默认第一个分类
				categoryPos = 0;
				// 清空频道列表
				displayedChannels.clear();
				// 默认第一个频道
				if ( AppData.serieArCategories.size() > 0 ) {
					currentCategory = AppData.serieArCategories.get(categoryPos);
					displayedChannels.addAll(currentCategory.channels);
				} else {
					currentCategory = null;
				}

				// 通知适配器数据新增变化
				channelAdapter.notifyDataSetChanged();
				// 设置频道列表选中项
				channelPos = 0;

				// 选中 分类列表 选项
				categoryList.setItemChecked(categoryPos, true);

				// 选中 频道列表 选项 
				if (savedMode == mode
						&& savedCategoryPos == categoryPos) {
					channelList.setItemChecked(savedChannelPos, true);
				} else {
					channelList.setItemChecked(-1, true);
				}

				// 定位到选中位置
				categoryList.smoothScrollToPositionFromTop(categoryPos, 0, 100);
				categoryList.setSelection(categoryPos);
				// 设置焦点
				categoryList.requestFocus();
    		}
    	});

		if ( AppData.serieArCategories.isEmpty() ) {
			serieArButton.setVisibility(View.GONE);
		}

		serieFrButton = findViewById(R.id.btnSerieFr);
		serieFrButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
				categoryList.setOnItemClickListener(categoryClickListener);
				channelList.setOnItemClickListener(channelClickListener);

				if ( AppData.serieFrCategories.size() == 0 ) {
					return;
				}
				// 显示菜单
				channelsPanel.setVisibility(View.VISIBLE);
				// 设置当前模式
				mode = 3;
				// 清空分类列表
				displayedCategories.clear();
				// 显示当前模式全部分类
				displayedCategories.addAll(AppData.serieFrCategories);
				// 通知适配器数据新增变化
				categoryAdapter.notifyDataSetChanged();
				// 设置分类列表选中项
				// 默认第一个分类
				categoryPos = 0;
				// 清空频道列表
				displayedChannels.clear();
				// 默认第一个频道
				if ( AppData.serieFrCategories.size() > 0 ) {
					currentCategory = AppData.serieFrCategories.get(categoryPos);
					displayedChannels.addAll(currentCategory.channels);
				} else {
					currentCategory = null;
				}

				// 通知适配器数据新增变化
				channelAdapter.notifyDataSetChanged();
				// 设置频道列表选中项
				channelPos = 0;

				// 选中 分类列表 选项
				categoryList.setItemChecked(categoryPos, true);

				// 选中 频道列表 选项 
				if (savedMode == mode
						&& savedCategoryPos == categoryPos) {
					channelList.setItemChecked(savedChannelPos, true);
				} else {
					channelList.setItemChecked(-1, true);
				}

				// 定位到选中位置
				categoryList.smoothScrollToPositionFromTop(categoryPos, 0, 100);
				categoryList.setSelection(categoryPos);
				// 设置焦点
				categoryList.requestFocus();
    		}
    	});

		if ( AppData.serieFrCategories.isEmpty() ) {
			serieFrButton.setVisibility(View.GONE);
		}

		// 信息
		AppData.infoCategories.clear();

		Resources res = getResources();

		// 添加"Code"分类
		Category category = new Category();
		category.id = 0;
		category.name = "Infos Code";

		Channel channel = new Channel();
		channel.id = 0;
		channel.name = "Active Code";
		channel.title = AppData.activeCode;
		category.channels.add(channel);

		channel = new Channel();
		channel.id = 0;
		channel.name = res.getString(R.string.edate);
		channel.title = AppData.expireDate;
		category.channels.add(channel);

		channel = new Channel();
		channel.id = 0;
		channel.name = res.getString(R.string.nchn);
		channel.title = String.valueOf(AppData.channelCount);
		category.channels.add(channel);

		channel = new Channel();
		channel.id = 0;
		channel.name = res.getString(R.string.nmovie);
		channel.title = String.valueOf(AppData.movieCount);
		category.channels.add(channel);

		channel = new Channel();
		channel.id = 0;
		channel.name = res.getString(R.string.nserie);
		channel.title = String.valueOf(AppData.serieCount);
		category.channels.add(channel);

		AppData.infoCategories.add(category);

		// 添加"Device"分类
		category = new Category();
		category.id = 0;
		category.name = "Infos Device";

		channel = new Channel();
		channel.id = 0;
		channel.name = "Manufacturer";
		channel.title = android.os.Build.MANUFACTURER.toUpperCase();
		category.channels.add(channel);

		channel = new Channel();
		channel.id = 0;
		channel.name = "Model";
		channel.title = AppData.model;
		category.channels.add(channel);

		channel = new Channel();
		channel.id = 0;
		channel.name = "MAC";
		channel.title = AppData.mac;
		category.channels.add(channel);

		channel = new Channel();
		channel.id = 0;
		channel.name = "Display Density";
		channel.title = String.valueOf(getResources().getDisplayMetrics().density);
		category.channels.add(channel);

		AppData.infoCategories.add(category);

		// 添加"APP"分类
		category = new Category();
		category.id = 0;
		category.name = "Infos App";

		channel = new Channel();
		channel.id = 0;
		channel.name = "App ID";
		channel.title = "com.GalriNor.code";
		category.channels.add(channel);

		channel = new Channel();
		channel.id = 0;
		channel.name = "Version";
		channel.title = "2.7.9";
		category.channels.add(channel);

		AppData.infoCategories.add(category);

		// 添加"Erase"分类
		category = new Category();
		category.id = 0;
		category.name = res.getString(R.string.erase);

		channel = new Channel();
		channel.id = 0;
		channel.name = res.getString(R.string.no);
		category.channels.add(channel);

		// The confirming choice is item 1, after the declining item 0, and
		// InfoChannelClickListener acts only on position 1 of category 3.
		channel = new Channel();
		channel.id = 0;
		channel.name = res.getString(R.string.yes);
		channel.title = res.getString(R.string.message);
		category.channels.add(channel);

		AppData.infoCategories.add(category);

		// 信息按钮单击事件
		infoButton = findViewById(R.id.btnInfo);
		// Binds the info listeners and switches to mode 4. get(0) needs no size check because
		// onCreate always adds four info categories.
		infoButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
				categoryList.setOnItemClickListener(infoCategoryClickListener);
				channelList.setOnItemClickListener(infoChannelClickListener);

				// 显示菜单
				channelsPanel.setVisibility(View.VISIBLE);
				// 设置当前模式
				mode = 4;
				// 清空分类列表
				displayedCategories.clear();
				// 显示当前模式全部分类
				displayedCategories.addAll(AppData.infoCategories);
				// 通知适配器数据新增变化
				categoryAdapter.notifyDataSetChanged();
				// 设置分类列表选中项
				// 默认第一个分类
				categoryPos = 0;
				// 清空频道列表
				displayedChannels.clear();
				// 默认第一个频道
				currentCategory = AppData.infoCategories.get(categoryPos);
				displayedChannels.addAll(currentCategory.channels);

				// 通知适配器数据新增变化
				channelAdapter.notifyDataSetChanged();
				// 设置频道列表选中项
				channelPos = 0;

				// 选中 分类列表 选项
				categoryList.setItemChecked(categoryPos, true);

				// 取消 频道列表 选项 
				channelList.setItemChecked(-1, true);

				// 定位到选中位置
				categoryList.smoothScrollToPositionFromTop(categoryPos, 0, 100);
				categoryList.setSelection(channelPos);
				// 设置焦点
				categoryList.requestFocus();
    		}
    	});

		// 分类列表单击事件
		categoryList.setOnItemClickListener(categoryClickListener);

		// 分类列表按键事件
		categoryList.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						(mode == 0 ? liveButton :
							(mode == 1 ? movieButton :
								(mode == 2 ? serieArButton :
									(mode == 3 ? serieFrButton : infoButton)))).requestFocus();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						return true;
					}
				}
				return false;
			}
		});

		// 频道列表单击事件
		channelList.setOnItemClickListener(channelClickListener);

		// 频道列表按键事件
		channelList.setOnKeyListener(new View.OnKeyListener() {
			// Left or right on the channel grid hands focus back to the category grid. Focus is
			// cleared first and then requested both normally and from touch, so it moves in either
			// input mode.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT 
							|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						categoryList.clearFocus();
						categoryList.requestFocus();
						categoryList.requestFocusFromTouch();
						return true;
					}
				}
				return false;
			}
		});

		loadingBar.setVisibility(View.GONE);
		popupLayout.setVisibility(View.GONE);
		controlsBar.setVisibility(View.GONE);

		// Single-choice mode is what lets setItemChecked highlight exactly one row in each grid.
		categoryList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		channelList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

		// 从保存文件中读取数据
		mode = AppData.prefs.getInt("player_mode", 0);
		categoryPos = AppData.prefs.getInt("player_cat", 0);
		channelPos = AppData.prefs.getInt("player_chn", 0);
		lastPlaybackTime = AppData.prefs.getLong("player_time", 0);

		// If the stored mode or category no longer exists, playback falls back to the first
		// non-empty group in the order live, movies, serieAr, serieFr. Example: stored mode 1 with
		// category 5 while only 3 movie categories exist gives null here, and mode becomes 0 if
		// live has any category.
		currentCategory = getCategory(mode, categoryPos);

		if ( currentCategory == null ) {
			if ( !AppData.liveCategories.isEmpty() ) {
				// 默认直播
				mode = 0;
			} else if ( !AppData.movieCategories.isEmpty() ) {
				// 默认电影
				mode = 1;
			} else if ( !AppData.serieArCategories.isEmpty() ) {
				// 默认阿剧
				mode = 2;
			} else {
				// 默认外剧
				mode = 3;
			}

			categoryPos = 0;
			channelPos = 0;

			currentCategory = getCategory(mode, 0);
		}

		// 清空分类列表
		displayedCategories.clear();
		// mode is 0 to 3 at this point: any other stored value made getCategory return null, and
		// the fallback assigns one of those four.
		if (mode == 0) {
			liveButton.setChecked(true);

			// 显示当前模式全部分类
			displayedCategories.addAll(AppData.liveCategories);

			if ( currentCategory != null ) {
				// For live mode the category's programme titles are fetched in the background so
				// the channel grid can show them.
				new ChannelEpgTask().execute();
			}
		} else if (mode == 1) {
			movieButton.setChecked(true);
			displayedCategories.addAll(AppData.movieCategories);
		} else if (mode == 2) {
			serieArButton.setChecked(true);
			displayedCategories.addAll(AppData.serieArCategories);
		} else if (mode == 3) {
			serieFrButton.setChecked(true);
			displayedCategories.addAll(AppData.serieFrCategories);
		}

		// The adapters are created only after both lists are filled; the mode-button handlers that
		// call notifyDataSetChanged run later, on clicks.
		categoryAdapter = new CategoryAdapter(this, displayedCategories);
		categoryList.setAdapter(categoryAdapter);

		displayedChannels.clear();
		if ( currentCategory != null ) {
			displayedChannels.addAll(currentCategory.channels);
		}

		channelAdapter = new ChannelAdapter(this, displayedChannels);

		channelList.setAdapter(channelAdapter);

		// AppData.notice is shown once each time the activity is created.
		Toast.makeText(this, AppData.notice, Toast.LENGTH_LONG).show();
    }

	/**
	 * Bounds-checked lookup of a category by mode and position. It returns null when the position
	 * is at or past the end, or when the mode is not 0 to 3, which includes info mode 4. Positions
	 * passed in are expected to be non-negative.
	 */
	public final Category getCategory(int mode, int categoryPos) {
		if (mode == 0) {
			return AppData.liveCategories.size() > categoryPos ? AppData.liveCategories.get(categoryPos) : null;
		} else if (mode == 1) {
			return AppData.movieCategories.size() > categoryPos ? AppData.movieCategories.get(categoryPos) : null;
		} else if (mode == 2) {
			return AppData.serieArCategories.size() > categoryPos ? AppData.serieArCategories.get(categoryPos) : null;
		} else if (mode == 3) {
			return AppData.serieFrCategories.size() > categoryPos ? AppData.serieFrCategories.get(categoryPos) : null;
		} else {
			return null;
		}
	}
	/**
	 * Returns 0 whenever the player is not actively playing, paused included, so any time stamped
	 * while paused is 0.
	 */
	public final long getPlaybackTime() {
		return mediaPlayer.isPlaying() ? mediaPlayer.getTime() : 0;
	}

	public final void pausePlayback() {
		if ( mediaPlayer != null ) {
			mediaPlayer.pause();
		}
	}

	public final void resumePlayback() {
		if ( mediaPlayer != null ) {
			mediaPlayer.play();
		}
	}

	/**
	 * Pauses before stopping the current media; it does nothing before onStart has created a
	 * player.
	 */
	public final void stopPlayback() {
		if ( mediaPlayer != null ) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
	}

	/**
	 * Static, so the time of the last back press is shared by all instances of the activity.
	 */
	public static long lastBackPressTime;

	@Override
	public final void onBackPressed() {
		Resources res = getResources();

		if (popupLayout.getVisibility() == View.VISIBLE) {
			controlsBar.setVisibility(View.VISIBLE);
			popupLayout.setVisibility(View.GONE);
		} else if ( mediaPlayer.isPlaying() ) {
			if ( controlsBar.getVisibility() == View.VISIBLE ) {
				controlsBar.setVisibility(View.INVISIBLE);
				popupLayout.setVisibility(View.GONE);
			} else {
				if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
					super.onBackPressed();
				} else {
					Toast.makeText(getBaseContext(), res.getString(R.string.exmess), Toast.LENGTH_SHORT).show();
				}
			}
			// The stamp is updated on every back press during playback, including the press that
			// only hides the controls.
			lastBackPressTime = System.currentTimeMillis();
		} else {
			onStop();
			finish();
			System.exit(0);
		}
	}

	@Override
    public final void onStart() {
        super.onStart();

		// LibVLC options: OpenSL ES audio output, audio time stretching, verbose logging, HTTP
		// reconnect, 150 ms live and network caching, and dropping late frames.
		try {
			final ArrayList<String> args = new ArrayList<String>();
			args.add("--aout=opensles");
			args.add("--audio-time-stretch"); // time stretching
			args.add("-vvv"); // verbosity
			args.add("--http-reconnect");
			args.add("--live-caching=150");
			args.add("--network-caching=150");
			args.add("--drop-late-frames");

			vlc = new LibVLC(this, args);

			final String APP_NAME = getResources().getString(R.string.app_name);
			// The same string, built from the app name, device model and Android release, is
			// passed as both the application name and the HTTP user agent.
			vlc.setUserAgent(APP_NAME + "/2.7.9 ( " + Build.MODEL + " / Android " + Build.VERSION.RELEASE + " )", APP_NAME + "/2.7.9 ( " + Build.MODEL + " / Android " + Build.VERSION.RELEASE + " )");
			surfaceHolder = videoSurface.getHolder();
			mediaPlayer = new MediaPlayer(vlc);
			// Keeps the display awake while the video surface is shown.
			surfaceHolder.setKeepScreenOn(true);
			mediaPlayer.setEventListener(new PlayerEventListener(this));
			final IVLCVout vlcOut = mediaPlayer.getVLCVout();
			vlcOut.setVideoView(videoSurface);
			vlcOut.addCallback(new VoutCallback(this,vlcOut));
			// Views are attached only after the surface and callback are set on the output, so
			// rendering goes to videoSurface.
			vlcOut.attachViews();
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		// Called outside the try, so it runs even if player setup failed. It plays the item the
		// browse positions point to, which on the first start are the positions restored from
		// preferences.
		playItem(true);
    }

	@Override
    public final void onStop() {
        super.onStop();

		// Read before stopPlayback, because getPlaybackTime returns 0 once the player has stopped.
		lastPlaybackTime = getPlaybackTime();

		// The saved positions, not the browse positions, are persisted, so the next start resumes
		// the item that was playing rather than the one last browsed.
		AppData.editor.putInt("player_mode", savedMode);
		AppData.editor.putInt("player_cat", savedCategoryPos);
		AppData.editor.putInt("player_chn", savedChannelPos);
		AppData.editor.putLong("player_time", lastPlaybackTime);
		AppData.editor.apply();

		stopPlayback();

		if ( mediaPlayer != null ) {
			stopPlayback();
			// The player is released before the LibVLC instance it was created from.
			mediaPlayer.release();
			// onStart creates a new LibVLC each time, so this one is released with its player.
			vlc.release();
		}
    }

	@Override 
    public final void onDestroy() { 
        super.onDestroy();
    }

	/**
	 * Syncs the popup back to the playing item before showing it. If the mode differs, it reloads
	 * that group and rebinds the catalogue listeners; if only the category differs, it reloads the
	 * channel list; if only the item differs, it moves the selection. It then checks both playing
	 * rows, shows the popup and focuses the channel grid.
	 */
	public final void showChannelPanel() {
		controlsBar.setVisibility(View.GONE);

		if ( mode != savedMode  ) {
			// The info view binds its own item listeners, so the catalogue ones are bound again.
			categoryList.setOnItemClickListener(categoryClickListener);
			channelList.setOnItemClickListener(channelClickListener);
			mode = savedMode;
			categoryPos = savedCategoryPos;
			channelPos = savedChannelPos;

			// savedMode is 0 to 3 here because playItem(true) returns before saving when
			// getCategory gives null, which it does for mode 4.
			if (savedMode == 0) {
				channelsPanel.setVisibility(View.VISIBLE);
				mainRadioGroup.requestFocus();
				liveButton.setChecked(true);

				displayedCategories.clear();
				displayedCategories.addAll(AppData.liveCategories);
				categoryAdapter.notifyDataSetChanged();

				displayedChannels.clear();
				if (AppData.liveCategories.size() <= categoryPos) {
					currentCategory = null;
				} else {
					currentCategory = AppData.liveCategories.get(categoryPos);
					displayedChannels.addAll(currentCategory.channels);
				}
			} else if (savedMode == 1) {
				channelsPanel.setVisibility(View.VISIBLE);
				mainRadioGroup.requestFocus();
				movieButton.setChecked(true);

				displayedCategories.clear();
				displayedCategories.addAll(AppData.movieCategories);
				categoryAdapter.notifyDataSetChanged();

				displayedChannels.clear();
				if (AppData.movieCategories.size() <= categoryPos) {
					currentCategory = null;
				} else {
					currentCategory = AppData.movieCategories.get(categoryPos);
					displayedChannels.addAll(currentCategory.channels);
				}
			} else if (savedMode == 2) {
				channelsPanel.setVisibility(View.VISIBLE);
				mainRadioGroup.requestFocus();
				serieArButton.setChecked(true);

				displayedCategories.clear();
				displayedCategories.addAll(AppData.serieArCategories);
				categoryAdapter.notifyDataSetChanged();

				displayedChannels.clear();
				if (AppData.serieArCategories.size() <= categoryPos) {
					currentCategory = null;
				} else {
					currentCategory = AppData.serieArCategories.get(categoryPos);
					displayedChannels.addAll(currentCategory.channels);
				}
			} else if (savedMode == 3) {
				channelsPanel.setVisibility(View.VISIBLE);
				mainRadioGroup.requestFocus();
				serieFrButton.setChecked(true);

				displayedCategories.clear();
				displayedCategories.addAll(AppData.serieFrCategories);
				categoryAdapter.notifyDataSetChanged();

				displayedChannels.clear();
				if (AppData.serieFrCategories.size() <= categoryPos) {
					currentCategory = null;
				} else {
					currentCategory = AppData.serieFrCategories.get(categoryPos);
					displayedChannels.addAll(currentCategory.channels);
				}
			}

			categoryList.smoothScrollToPositionFromTop(categoryPos, 0, 100);
			categoryList.setSelection(categoryPos);
			channelList.smoothScrollToPositionFromTop(channelPos, 0, 100);
			channelList.setSelection(channelPos);
		} else {
			if ( categoryPos != savedCategoryPos ) {
				categoryPos = savedCategoryPos;
				channelPos = savedChannelPos;

				displayedChannels.clear();

				currentCategory = getCategory(mode, categoryPos);

				if ( currentCategory != null ) {
					displayedChannels.addAll(currentCategory.channels);
				}

				categoryList.setSelection(categoryPos);
				channelList.smoothScrollToPositionFromTop(channelPos, 0, 100);
				channelList.setSelection(channelPos);
			} else if ( channelPos != savedChannelPos ) {
				channelPos = savedChannelPos;
				channelList.smoothScrollToPosition(channelPos);
				channelList.setSelection(channelPos);
			}
		}

		// Runs on every path, because each branch may have refilled displayedChannels.
		channelAdapter.notifyDataSetChanged();
		categoryList.setItemChecked(categoryPos, true);
		channelList.setItemChecked(channelPos, true);

		popupLayout.setVisibility(View.VISIBLE);
		channelList.requestFocus();
	}

	/**
	 * new_channel true takes the browse positions and commits them as the saved ones; false
	 * replays the saved positions, which zap keys and buttons have already moved. Playback is
	 * stopped first, so every early return leaves the player stopped.
	 */
	public final void playItem(Boolean new_channel) {
		stopPlayback();

		if (new_channel) {
			currentCategory = getCategory(mode, categoryPos);
			if (currentCategory == null) { return; }

			playingCategory = currentCategory;

			// 保存播放位置
			savedMode = mode;
			savedCategoryPos = categoryPos;
			savedChannelPos = channelPos;
		} else {
			// 获取上次播放分类
			playingCategory = getCategory(savedMode, savedCategoryPos);
			if (playingCategory == null) { return; }
		}

		// Item bounds check: with 3 items and savedChannelPos 3, the method returns before
		// touching the labels.
		if (playingCategory.channels.size() <= savedChannelPos) { return; }

		// 提取当前频道
		currentChannel = playingCategory.channels.get(savedChannelPos);

		// 更新标签显示
		categoryName.setText(playingCategory.name);
		channelName.setText(currentChannel.name);

		progressBar.setProgress(0);
		positionText.setText("00:00");
		durationText.setText("00:00");

		String logo_url = null;
		String url = null;
		// 读取频道图标
		if (playingCategory.type == 0) {
			logo_url = baseUrl + "/logo/chn/" + currentChannel.id;
			// 提取播放地址
			url = baseUrl + "/android/getchn?id=" + currentChannel.id + "&hash=" + AppData.hash;
		} else {
			logo_url = baseUrl + "/logo/vod/" + currentChannel.id;
			// 提取播放地址
			url = baseUrl + "/android/getvod?id=" + currentChannel.id + "&hash=" + AppData.hash;
		}

		try {
			// 设置媒体源
			final Media m = new Media(vlc, Uri.parse(url));
			mediaPlayer.setMedia(m);
			// 播放
			mediaPlayer.play();
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		// Glide loads the logo asynchronously into channelIcon.
		Glide.with(this).load(logo_url).into(channelIcon);

		if (playingCategory.type == 0) {
			vodBar.setVisibility(View.GONE);
			// The EPG bar is made INVISIBLE rather than GONE so it keeps its space until
			// EpgLoadTask makes it VISIBLE, and the movie bar is removed from the layout.
			epgBar.setVisibility(View.INVISIBLE);
			epgCurrent.setText("");
			epgNext.setText("");
			epgStartCurrent.setText("");
			epgStartNext.setText("");

			// 更新当前频道 EPG
			currentChannel.epgCheckTime = 0L;
			new EpgLoadTask().execute();
		} else {
			epgBar.setVisibility(View.GONE);
			vodBar.setVisibility(View.INVISIBLE);
			vodYear.setText("");
			vodGenre.setText("");
			vodActors.setText("");

			// 更新视频信息
			new VodInfoTask().execute();
		}
	}

	/**
	 * Fetches the current and next programme of one channel, stores them on the Channel object,
	 * and fills the EPG bar if that channel is still the one playing.
	 */
	public final class EpgLoadTask extends AsyncTask<String, Integer, Boolean> {
		public JSONObject json;
		public Channel channel;

		@Override
		public final void onPreExecute() {
			// Captured on the UI thread so onPostExecute can compare it with currentChannel and
			// drop results for an item the user has already left.
			channel = currentChannel;
		}

		@Override
		public final Boolean doInBackground(String... params) {
			Boolean ok = false;
			long now = System.currentTimeMillis() / 1000;
			// The cache works in seconds. A fetch is skipped if one happened before and either the
			// current programme has not ended, or, when no end time is known, fewer than 300 s
			// have passed. Example: epgCheckTime 1000, endTime 0 and now 1200 give 1300 > 1200, so
			// the fetch is skipped.
			if (channel.epgCheckTime > 0 && (channel.endTime > 0 ? channel.endTime > now : channel.epgCheckTime + 5 * 60 > now)) { return true; }

			// The stamp is set before the request, so a failed request still counts as a check for
			// the cache test above.
			channel.epgCheckTime = now;

			String tmp = NetUtil.getString(baseUrl + "/android/epg?chn=" + channel.id + "&hash=" + AppData.hash);

			try {
				json = new JSONObject(tmp);
				if (json.has("tC")) {
					channel.title = json.getString("tC");
					channel.startTime = json.getLong("sC");
					channel.endTime = json.getLong("eC");
					// These values are read and discarded, but a missing key throws, which leaves
					// ok false even though the fields set above stay changed.
					json.getString("dC");

					if (json.has("tN")) {
						channel.nextTitle = json.getString("tN");
						channel.nextStartTime = json.getLong("sN");
						json.getLong("eN");
						json.getString("dN");
					} else {
						// A next start of 0 tells onPostExecute to leave the next-programme line
						// blank.
						channel.nextStartTime = 0L;
					}
				} else {
					// A start of 0 makes onPostExecute keep the EPG bar invisible.
					channel.startTime = 0L;
					channel.nextStartTime = 0L;
				}
				ok = true;
			} catch (Exception e) {
			}

			return ok;
		}

		@Override
		public final void onPostExecute(Boolean ok) {
			if (ok) {
				if (channel == currentChannel) {
					currentTime.setText(timeFormat.format(new Date(System.currentTimeMillis())));
					if (channel.startTime > 0) {
						epgCurrent.setText(channel.title);
						// EPG times are in seconds and are multiplied by 1000 for Date.
						epgStartCurrent.setText(timeFormat.format(new Date(channel.startTime * 1000)));

						if (channel.nextStartTime > 0) {
							epgNext.setText(channel.nextTitle);
							epgStartNext.setText(timeFormat.format(new Date(channel.nextStartTime * 1000)));
						}

						long now = System.currentTimeMillis() / 1000;
						// Programme progress in percent: start 1000, end 4600 and now 1900 give
						// sum 3600 and curr 900, so the bar is set to 25.
						if (channel.startTime > 0 && channel.endTime > 0) {
							if (now <= channel.startTime) {
								epgProgress.setProgress(0);
							} else if (now >= channel.endTime) {
								epgProgress.setProgress(100);
							} else {
								long sum = channel.endTime - channel.startTime;
								if ( sum > 0 ) {
									long curr = now - channel.startTime;
									epgProgress.setProgress((int)(curr * 100 / sum));
								}
							}
						}

						epgBar.setVisibility(View.VISIBLE);
					} else {
						epgBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Fetches current programme titles for every channel of the browsed live category in one
	 * request, so the channel grid can show them.
	 */
	public final class ChannelEpgTask extends AsyncTask<String, Integer, Boolean> {
		public Category category;

		@Override
		public final void onPreExecute() {
			category = null;

			// The category is chosen on the UI thread from the browse state, and only in live
			// mode; otherwise it stays null and nothing is fetched.
			if (mode == 0 && AppData.liveCategories.size() > categoryPos) {
				category = AppData.liveCategories.get(categoryPos);
			}
		}

		@Override
		public final Boolean doInBackground(String... params) {
			Boolean ok = false;
			if (category != null) {
				long now = System.currentTimeMillis();
				// The throttle works in milliseconds, 5 minutes per category, unlike EpgLoadTask's
				// seconds. Returning false also skips the grid refresh.
				if (category.epgUpdateTime + 5 * 60 * 1000 > now) { return ok; }

				category.epgUpdateTime = now;

				final String tmp = NetUtil.getString(baseUrl + "/android/epg?cat=" + category.id + "&hash=" + AppData.hash);

				try {
					JSONArray json = new JSONArray(tmp);
					// 频道查找位置在各条目之间延续，不从头开始
					int j = 0;
					outer:
					for (int i = 0; i < json.length(); i++) {
						JSONObject obj = json.getJSONObject(i);

						if (obj.has("tC")) {
							Channel channel;
							int id = obj.getInt("id");
							do {
								if (j >= category.channels.size()) {
									continue outer;
								}
								channel = category.channels.get(j);
								j++;
							} while (channel.id != id);

							channel.title = obj.getString("tC");
							channel.startTime = obj.getLong("sC");
							channel.endTime = obj.getLong("eC");
						}
					}

					ok = true;
				} catch (Exception e) {
				}
			}

			return ok;
		}

		@Override
		public final void onPostExecute(Boolean ok) {
			if (ok) {
				// Redraws the channel grid so the adapter can pick up the new titles on the
				// Channel objects.
				channelAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches year, genre and actors for the playing movie or series item and shows them in the
	 * movie bar.
	 */
	public final class VodInfoTask extends AsyncTask<String, Integer, Boolean> {
		public JSONObject json;
		public Channel channel;

		@Override
		public final void onPreExecute() {
			// Captured on the UI thread, as EpgLoadTask does.
			channel = currentChannel;
		}

		@Override
		public final Boolean doInBackground(String... params) {
			Boolean ok = false;

			// There is no cache here: every non-live playItem makes one request.
			String tmp = NetUtil.getString(baseUrl + "/android/vod?id=" + channel.id + "&hash=" + AppData.hash);

			try {
				json = new JSONObject(tmp);
				ok = true;
			} catch (Exception e) {
			}

			return ok;
		}

		@Override
		public final void onPostExecute(Boolean ok) {
			// Results for an item the user has already left are not shown.
			if (ok && channel == currentChannel) {
				try {
					currentTime.setText(timeFormat.format(new Date(System.currentTimeMillis())));

					Resources res = getResources();

					// Only "year" is checked. A response that has it but lacks genre or actor
					// throws JSONException, and the bar stays invisible, as playItem left it.
					if (json.has("year")) {
						vodYear.setText(res.getString(R.string.year) + ": " + json.getString("year"));
						vodGenre.setText(res.getString(R.string.genre) + ": " + json.getString("genre"));
						vodActors.setText(res.getString(R.string.actors) + ": " + json.getString("actor"));

						vodBar.setVisibility(View.VISIBLE);
					} else {
						vodBar.setVisibility(View.INVISIBLE);
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Taps toggle the popup or the control bar depending on where they land, and vertical drags
	 * near the screen edges change volume or brightness.
	 */
	public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
        public final boolean onSingleTapUp(MotionEvent e) {
			// The split is at two thirds of the width in integer pixels; on a 1920-pixel screen a
			// tap at x below 1280 toggles the popup and one to its right toggles the controls.
			if ( e.getX() < getBaseContext().getResources().getDisplayMetrics().widthPixels * 2/3 ) {
				// 若按下位置在2/3屏幕左侧：

				if ( popupLayout.getVisibility() != View.VISIBLE ) {
					// 若面板隐藏，则显示面板；
					showChannelPanel();
				} else {
					// 若面板显示，则隐藏面板
					popupLayout.setVisibility(View.GONE);
					controlsBar.setVisibility(View.VISIBLE);
					hideControlsTime = getPlaybackTime();
				}
			} else {
				// 若按下位置在2/3屏幕右侧：

				if ( popupLayout.getVisibility() == View.VISIBLE ) {
					// 若面板显示，则隐藏面板
					popupLayout.setVisibility(View.GONE);
					controlsBar.setVisibility(View.VISIBLE);
					hideControlsTime = getPlaybackTime();
				} else if ( controlsBar.getVisibility() == View.VISIBLE ) {
					controlsBar.setVisibility(View.GONE);
				} else {
					controlsBar.setVisibility(View.VISIBLE);
					hideControlsTime = getPlaybackTime();
				}
			}
			// Returning false here does not affect the toggle above, which has already run.
			return false;
        }

        @Override
        public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            float startX = event1.getX(); 
            DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
            int windowWidth = metrics.widthPixels;
            int windowHeight = metrics.heightPixels;
			
            // Only the starting x of the drag matters: on a 1920-pixel screen it must be above
            // 1440 for volume or below 480 for brightness, and drags starting between fall through
            // to the default.
            if (startX > windowWidth * 3.0 / 4) {// 在右侧1/4屏按下
            	onVolumeSlide(event1.getY(), event2.getY(), distanceX, distanceY, windowHeight);// 更改音量
            	return true;
			} else if (startX < windowWidth * 1.0 / 4) {// 在左侧1/4屏按下
				onBrightnessSlide(event1.getY(), event2.getY(), distanceX, distanceY, windowHeight);// 更改亮度
				return true;
			}

            return super.onScroll(event1, event2, distanceX, distanceY);
        }
    }

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Lifting the finger hides the volume or brightness indicator. Every event, this one
		// included, is then passed to the gesture detector.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			operationView.setVisibility(View.INVISIBLE);
		}

		return gestureDetector.onTouchEvent(event);
	}

	/** 滑动改变声音大小
	 * @param startY 起始触点纵坐标
	 * @param endY 当前触点纵坐标
	 * @param distanceX 本次横向滑动距离
	 * @param distanceY 本次纵向滑动距离
	 * @param windowHeight 屏幕高度
	 */
	private void onVolumeSlide(float startY, float endY, float distanceX, float distanceY, int windowHeight) {
		// step is the number of pixels per volume unit over half the screen height. Example:
		// height 1080 and maxVolume 15 give step 36; startY 500, endY 530, distanceY -10 and
		// distanceX 0 give v0 = 40 / 36 = 1 and v1 = 30 / 36 = 0, so addVolume(-1), meaning a
		// downward drag lowers the volume.
		int step = windowHeight / 2 / maxVolume;
		int v0 = (int) ((endY - startY - (distanceY - distanceX)) / step);
		int v1 = (int) ((endY - startY) / step);
		if ( v0 != v1 ) {
			addVolume(v1 - v0);
		}
	}
	/** 滑动改变亮度
	 * @param startY 起始触点纵坐标
	 * @param endY 当前触点纵坐标
	 * @param distanceX 本次横向滑动距离
	 * @param distanceY 本次纵向滑动距离
	 * @param windowHeight 屏幕高度
	 */
	private void onBrightnessSlide(float startY, float endY, float distanceX, float distanceY, int windowHeight) {
        // Units are hundredths of brightness, 200 per screen height. Example: height 1000, startY
        // 500, endY 503, distanceY -3 and distanceX 0 give b0 = 6 × 0.2 = 1 and b1 = 0, so
        // addBrightness(-1) lowers it by 0.01.
        int b0 = (int) ((endY - startY - (distanceY - distanceX)) * 200.0f / windowHeight);
		int b1 = (int) ((endY - startY) * 200.0f / windowHeight);
		if ( b0 != b1 ) {
			addBrightness(b1 - b0);
		}
	}

	// 增加/减少亮度
	private void addBrightness(int d) {
		if ( d != 0 ) {
			// Each unit is 0.01 of window brightness, clamped to 0.01 to 1.0; for example 0.50
			// plus 3 units gives 0.53.
			brightness += d * 0.01f;

			if ( brightness > 1.0f ) {
				brightness = 1.0f;
			} else if ( brightness < 0.01f ) {
				brightness = 0.01f;
			}

			// 显示进度条
			operationBg.setImageResource(R.drawable.video_brightness_bg);
			operationView.setVisibility(View.VISIBLE);
			// 更改亮度值
			WindowManager.LayoutParams windowParams = getWindow().getAttributes();
			windowParams.screenBrightness = brightness;
			// Window brightness applies only to this activity's window; the system setting is not
			// changed.
			getWindow().setAttributes(windowParams);

			ViewGroup.LayoutParams layParam = operationPercent.getLayoutParams();
			// The indicator fill is the full bar width times the fraction; a 200-pixel bar at 0.53
			// gives 106 pixels.
			layParam.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * brightness);
			operationPercent.setLayoutParams(layParam);
		}
	}

	// 增加/减少声音
	private void addVolume(int d) {
		if (d != 0) {
			// Volume moves in whole stream units clamped to 0 to maxVolume, starting from the
			// value read in onCreate.
			volume += d;

			if ( volume > maxVolume ) {
				volume = maxVolume;
			} else if ( volume < 0 ) {
				volume = 0;
			}

			// 显示进度条
			operationBg.setImageResource(R.drawable.video_volumn_bg);
			operationView.setVisibility(View.VISIBLE);
			// 更改声音值
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

			ViewGroup.LayoutParams layParam = operationPercent.getLayoutParams();
			// Integer arithmetic: a 200-pixel bar with volume 7 of 15 gives 1400 / 15 = 93 pixels.
			layParam.width = findViewById(R.id.operation_full).getLayoutParams().width * volume / maxVolume;
			operationPercent.setLayoutParams(layParam);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled keys return true so the default activity handling is skipped; any other key
		// returns false.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_STOP:
				if (mediaPlayer.isPlaying()) { stopPlayback(); }
				return true;
			// Play/pause cycles in the same way as the on-screen play button.
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if ( mediaPlayer.isPlaying() ) {
					pausePlayback();
				} else if (mediaPlayer.getPlayerState() == Media.State.Paused) {
					resumePlayback();
				} else {
					playItem(false);
				}

				controlsBar.setVisibility(View.VISIBLE);
				hideControlsTime = getPlaybackTime();
				return true;
			// Play acts only when not already playing.
			case KeyEvent.KEYCODE_MEDIA_PLAY :
				if ( !mediaPlayer.isPlaying() ) {
					if (mediaPlayer.getPlayerState() == Media.State.Paused) {
						resumePlayback();
					} else {
						playItem(false);
					}
					controlsBar.setVisibility(View.VISIBLE);
					hideControlsTime = getPlaybackTime();
				}

				return true;
			// Pause acts only in the Playing state.
			case KeyEvent.KEYCODE_MEDIA_PAUSE :
				if (mediaPlayer.getPlayerState() == Media.State.Playing) {
					pausePlayback();
					controlsBar.setVisibility(View.VISIBLE);
					hideControlsTime = getPlaybackTime();
				}

				return true;
			// Rewind and left move the bar back 1% and preview the time. The
			// actual seek happens on key up in onKey.
			case KeyEvent.KEYCODE_MEDIA_REWIND :
			case KeyEvent.KEYCODE_DPAD_LEFT :
				// The seek preview runs only while playing a seekable stream with a known
				// duration, and otherwise the key is still consumed. Only the bar and the time
				// text move here.
				if ( mediaPlayer.isPlaying() && mediaPlayer.isSeekable() && duration > 0 ) {
					seeking = true;
					controlsBar.setVisibility(View.VISIBLE);
					hideControlsTime = getPlaybackTime() - 1000;

					int progress = progressBar.getProgress();

					--progress;

					progressBar.setProgress(progress);

					// progress × duration in seconds; with duration 5400, progress 40 gives 2160
					// s, shown as "36:00", and progress 70 gives 3780 s, shown as "1:03:00".
					long currtime = progress * duration / 100;

					if ( currtime >= 3600 ) {
						positionText.setText(String.format("%d:%02d:%02d", currtime / 3600, (currtime % 3600) / 60, currtime % 60));
					} else {
						positionText.setText(String.format("%02d:%02d", currtime / 60, currtime % 60));
					}
				}

				return true;
			// Fast forward and right mirror the rewind case, one percent
			// forward.
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD :
			case KeyEvent.KEYCODE_DPAD_RIGHT :
				if ( mediaPlayer.isPlaying() && mediaPlayer.isSeekable() && duration > 0 ) {
					seeking = true;
					controlsBar.setVisibility(View.VISIBLE);
					hideControlsTime = getPlaybackTime() + 1000;

					int progress = progressBar.getProgress();

					++progress;

					progressBar.setProgress(progress);

					long currtime = progress * duration / 100;

					if ( currtime >= 3600 ) {
						positionText.setText(String.format("%d:%02d:%02d", currtime / 3600, (currtime % 3600) / 60, currtime % 60));
					} else {
						positionText.setText(String.format("%02d:%02d", currtime / 60, currtime % 60));
					}
				}

				return true;
			// Up, next and channel up move to the next item of the playing category
			// while the popup is closed.
			case KeyEvent.KEYCODE_DPAD_UP :
			case KeyEvent.KEYCODE_MEDIA_NEXT :
			case KeyEvent.KEYCODE_CHANNEL_UP :
				if ( popupLayout.getVisibility() != View.VISIBLE ) {
					// Before zapping, the browse category is reset to the playing one so the popup
					// stays in step with playback.
					categoryPos = savedCategoryPos;
					currentCategory = getCategory(savedMode, categoryPos);
					if (savedChannelPos + 1 < playingCategory.channels.size()) {
						savedChannelPos++;
						playItem(false);
						controlsBar.setVisibility(View.VISIBLE);
						hideControlsTime = getPlaybackTime();
					}
					return true;
				}
				// With the popup open, false leaves up and next to the grids' own navigation.
				return false;
			// Down, previous and channel down move to the previous item. With the popup
			// open, the key is left to the grids.
			case KeyEvent.KEYCODE_DPAD_DOWN :
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS :
			case KeyEvent.KEYCODE_CHANNEL_DOWN :
				if ( popupLayout.getVisibility() == View.VISIBLE ) {
					return false;
				}

				if (savedChannelPos > 0) {
					savedChannelPos--;
					playItem(false);
					controlsBar.setVisibility(View.VISIBLE);
					hideControlsTime = getPlaybackTime();
				}

				return true;
			case KeyEvent.KEYCODE_BACK :
				// Returning true means the default back handling runs only through the explicit
				// onBackPressed call in live mode.
				if (mode != 0) { // 非直播模式下显示频道面板
					showChannelPanel();
				} else {
					onBackPressed();
				}
				return true;
			case KeyEvent.KEYCODE_ENTER :
			case KeyEvent.KEYCODE_DPAD_CENTER :
				// Outside live mode, centre and enter act as play and pause. In live mode they
				// open the popup, and with the popup already open the key is still consumed.
				if (mode != 0) { // 非直播模式下切换播放/暂停
					if ( mediaPlayer.isPlaying() ) {
						pausePlayback();
					} else if (mediaPlayer.getPlayerState() == Media.State.Paused) {
						resumePlayback();
					} else {
						playItem(false);
					}
					return true;
				}

				if ( popupLayout.getVisibility() != View.VISIBLE ) {
					showChannelPanel();
				}

				return true;
		}
		return false;
	}

	/**
	 * Key-down events from the seek bar go through onKeyDown. On key-up of a seek key, the
	 * previewed percentage is applied: duration 5400 and progress 41 give 2214, sent as
	 * setTime(2214000). The method always returns false.
	 */
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
	    if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
			return onKeyDown(keyCode, event);
		} else if ( event.getAction() == KeyEvent.ACTION_UP ) {
			if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ) {
				if ( duration > 0 ) {
					seeking = false;

					int progress = progressBar.getProgress();
					int position = (int)(duration * progress / 100);

					mediaPlayer.setTime(position * 1000);

					controlsBar.setVisibility(View.VISIBLE);
					hideControlsTime = 0;
				}
			}
		}

		return false;
	}

	@Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if ( hasFocus ) {
            // Immersive sticky mode hides the status and navigation bars, and it is applied again
            // each time the window regains focus.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

	/**
	 * The channel list is reloaded only when a different category is picked, with channelPos reset
	 * to 0; picking the same category just moves focus to the channels. The playing row is checked
	 * only when this category is the one playing.
	 */
	public final class CategoryClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 改变 分类列表 和 频道列表 双方选中状态
			if (categoryPos != position) {
				// 更新当前2级菜单选中项
				categoryPos = position;
				// 获取指定分类
				currentCategory = getCategory(mode, position);
				// EPG is fetched only for live categories; movie and series items show details
				// only while playing.
				if (currentCategory != null && mode == 0) {
					new ChannelEpgTask().execute();
				}
				displayedChannels.clear();
				displayedChannels.addAll(currentCategory.channels);
				channelAdapter.notifyDataSetChanged();
				channelPos = 0;
			}

			// 定位到选中位置
			channelList.smoothScrollToPositionFromTop(channelPos, 0, 100);
			channelList.setSelection(channelPos);
			// 选中 频道列表 选项
			if (savedMode == mode
					&& savedCategoryPos == categoryPos) {
				channelList.setItemChecked(savedChannelPos, true);
			} else {
				channelList.setItemChecked(-1, true);
			}
			// 设置焦点
			channelList.requestFocus();
		}
	}

	/**
	 * Picking an item other than the one playing starts it with playItem(true) and hides the
	 * controls, while the popup stays open because playItem does not touch it. Picking the playing
	 * item closes the popup instead of restarting it.
	 */
	public final class ChannelClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 更新当前3级菜单选中项
			channelPos = position;
			// 获取指定分类
			currentCategory = getCategory(mode, categoryPos);
			// 播放选中频道
			if (savedMode != mode
					|| savedCategoryPos != categoryPos
					|| savedChannelPos != channelPos) {
				playItem(true);
				controlsBar.setVisibility(View.GONE);
			} else {
				popupLayout.setVisibility(View.GONE);
				controlsBar.setVisibility(View.VISIBLE);
				hideControlsTime = getPlaybackTime();
			}
		}
	}

	/**
	 * Index 3 is the Erase category, so its "no" row at position 0 is pre-checked and receives
	 * focus; the other info categories are display-only and get no checked row.
	 */
	public final class InfoCategoryClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 更新当前2级菜单选中项
			categoryPos = position;
			// 清空频道列表
			displayedChannels.clear();
			// 显示该分类全部项目
			displayedChannels.addAll(AppData.infoCategories.get(position).channels);

			// 通知适配器数据新增变化
			channelAdapter.notifyDataSetChanged();

			if (position == 3) {
				// 选中 频道列表 选项
				channelList.setItemChecked(0, true);
				// 设置焦点
				channelList.requestFocus();
			} else {
				// 取消 频道列表 选中状态
				channelList.setItemChecked(-1, true);
			}
		}
	}

	public final class InfoChannelClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 注销
			if (categoryPos == 3 && position == 1) {
				AppData.editor.putString("active_code", "");
				AppData.editor.commit();

				startActivity(new Intent(PlayerActivity.this, LoginActivity.class));

				savedMode = 0;
				savedCategoryPos = 0;
				savedChannelPos = 0;

				finish();
			}
			// 取消 频道列表 选项 选中状态
			view.setActivated(false);
			// 设置焦点到2级菜单
			categoryList.requestFocus();
		}
	}
}
