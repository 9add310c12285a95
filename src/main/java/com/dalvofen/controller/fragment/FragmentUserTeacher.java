/*
 * Shows a grid of training videos, loaded in two steps from JSON sources: first a list of columns
 * from the category URL carried in the fragment arguments, then the video items of the selected
 * column. The shared request_code field picks which of the two requests requestData builds, and
 * the column response switches it to the item request and chains that call. Each successful
 * response is written to a file named after the MD5 of its URL, and that file is parsed instead
 * when a network request fails. Thumbnails are fetched only for the visible grid cells and only
 * while the grid is not scrolling. Status toasts are sent through a Handler.
 */
package com.dalvofen.controller.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.ActivityPlayVideo;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.TrainingVideoGridViewAdapter;
import com.dalvofen.controller.adapter.TrainingVideoRecyclerViewAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Column;
import com.dalvofen.controller.bean.ColumnJSON;
import com.dalvofen.controller.bean.IntentPackage;
import com.dalvofen.controller.bean.ItemContent;
import com.dalvofen.controller.bean.ItemJSON;
import com.dalvofen.controller.util.Constant;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.weight.PullToRefreshBase;
import com.dalvofen.controller.weight.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the grid's scroll and item-click listener so scroll state can gate thumbnail
 * loading.
 */
public class FragmentUserTeacher extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	private final String TAG = "FragmentUserTeacher";
	private MD5 md5;
	private GridView gridView;
	private PullToRefreshGridView pullToRefreshGridView;
	private TextView tv_title;
	private IntentPackage intentPackage;
	private Gson gson;
	private TrainingVideoGridViewAdapter trainingVideoGridViewAdapter;
	private List<Column> columnList;
	private List<ItemContent> itemList;
	/**
	 * Set to true after items are parsed, so that the next onScroll reporting visible cells loads
	 * their thumbnails once, even before the user touches the list.
	 */
	private boolean isFirstEnter = false;
	// 用来判断列表滑动还是静止的boolean变量
	private boolean isStop = true;
	// 第一个可见的列表项
	private int mFirstVisibleItem = -1;
	// 屏幕的显示个数
	private int mVisibleItemCount = 0;
	/**
	 * Handler message code, kept apart from 1 (request succeeded) and 2 (request failed).
	 */
	private final int REFRESH_UI = 3;
	/**
	 * Index into columnList of the chosen column; -1 means none was chosen and makes
	 * pull-to-refresh do nothing.
	 */
	private int selectPosition = -1;
	/**
	 * Name of the cache file for the latest request, assigned in requestData and read again inside
	 * its listeners.
	 */
	private String filePath = null;
	private final int REQUEST_TAB = 1;
	private final int REQUEST_ITEM = 2;
	/**
	 * Must be set to REQUEST_TAB or REQUEST_ITEM before each requestData call; any other value
	 * builds no request.
	 */
	private int request_code = 0;
	private LinearLayout ll_training_title;
	private Button bt_refresh;
	private Button bt_back;
	private int itemWidth;
	private int horizontal_spacing;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		md5 = new MD5();
		gson = new Gson();
		// 视频列表缩略图
		itemWidth = DalvofenMainActivity.width * 3 / 8;
		// With a 1080-pixel-wide screen, itemWidth is 405 and this spacing 108, so the two
		// portrait columns with one gap take 918 pixels.
		horizontal_spacing = DalvofenMainActivity.width / 10;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_training_video, container, false);
		initialViews(view);
		// Without arguments, or without a category URL in the package, no request is sent and the
		// grid stays empty.
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			intentPackage = (IntentPackage) bundle.get("package");
			if (intentPackage != null)
			{
				String url = intentPackage.getCategory();
				Logger.d(TAG, "url=" + url);
				selectPosition = intentPackage.getPosition();
				if (url != null)
				{
					request_code = REQUEST_TAB;
					requestData(url);
				}
			}
		}

		return view;
	}

	@SuppressWarnings("deprecation")
	private void initialViews(View view)
	{
		ll_training_title = (LinearLayout) view.findViewById(R.id.ll_training_title);
		ll_training_title.setVisibility(View.GONE);
		tv_title = (TextView) view.findViewById(R.id.tv_training_title);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		columnList = new ArrayList<Column>();

		pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		gridView = pullToRefreshGridView.getRefreshableView();
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				Logger.d(TAG, "onRefresh");
				// With no chosen column or no loaded columns, only the refresh indicator is
				// stopped; otherwise the chosen column's items are requested again.
				if (selectPosition < 0 || columnList.size() == 0)
				{
					pullToRefreshGridView.onRefreshComplete();
					return;
				}
				if (selectPosition >= 0)
				{

					if (columnList.size() > 0)
					{
						Column column = columnList.get(selectPosition);
						String url = column.getColumn_url();
						if (url != null)
						{
							if (!url.equals(""))
							{
								request_code = REQUEST_ITEM;
								requestData(url);
							}
						}
					}
				}
			}

			@Override
			public void onLoading()
			{
			}
		});
		itemList = new ArrayList<ItemContent>();
		trainingVideoGridViewAdapter = new TrainingVideoGridViewAdapter(getActivity(), itemList);
		gridView.setAdapter(trainingVideoGridViewAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		// Landscape uses fixed pixel sizes: three 350-pixel columns plus two 40-pixel gaps need
		// 1130 pixels of width.
		if (DalvofenMainActivity.width > DalvofenMainActivity.height)
		{
			gridView.setColumnWidth(350);
			gridView.setHorizontalSpacing(40);
			gridView.setVerticalSpacing(30);
			gridView.setStretchMode(GridView.NO_STRETCH);
			gridView.setNumColumns(3);
		} else
		{
			// Portrait sizes scale with the screen; on a 1920-pixel-tall screen the vertical
			// spacing is 96.
			gridView.setColumnWidth(itemWidth);
			gridView.setHorizontalSpacing(horizontal_spacing);
			gridView.setVerticalSpacing(DalvofenMainActivity.height / 20);
			gridView.setStretchMode(GridView.NO_STRETCH);
			gridView.setNumColumns(2);
		}

	}

	// 点击每一个视频，跳转到视频播放页面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Logger.d(TAG, "onItemClick");
		// Relies on intentPackage, which is only assigned from the fragment arguments; the player
		// activity gets the item URL and the column index as intent extras.
		if (itemList.size() > 0)
		{
			ItemContent item = itemList.get(position);
			String item_url = item.getItem_url();
			if (item_url != null)
			{
				intentPackage.setPosition(selectPosition);
				intentPackage.setDetail_list(item_url);

				Bundle bundle = new Bundle();
				bundle.putSerializable("package", intentPackage);

				Intent intent = new Intent(getActivity().getApplicationContext(), ActivityPlayVideo.class);
				intent.putExtra("detail_list", item_url);
				intent.putExtra("position", selectPosition);
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

		switch (scrollState)
		{
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isStop = true;
			// Loads thumbnails for the range recorded by the last onScroll call, once scrolling
			// has stopped.
			showImage(mFirstVisibleItem, mVisibleItemCount);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Clearing isStop makes any showImage call during touch scrolling or a fling skip its
			// loading loop.
			isStop = false;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isStop = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Recorded on every scroll callback so the idle state can reuse the latest visible range.
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// UI第一次出来的时候，手机没有滑动，调用此加载的代码
		if (isFirstEnter && visibleItemCount > 0)
		{
			isFirstEnter = false;
			showImage(firstVisibleItem, visibleItemCount);
		}
	}

	/**
	 * Builds a Volley string request whose listeners depend on request_code, then adds it to the
	 * application's shared queue.
	 */
	private void requestData(String url)
	{
		StringRequest stringRequest = null;
		Logger.d(TAG, "request_code = " + request_code);
		switch (request_code)
		{
		case REQUEST_TAB:
			// The same URL always maps to the same file, so a later failure can fall back to the
			// last good response.
			filePath = MD5.getMD5(url) + ".xml";
			Logger.d(TAG, "filePath : " + filePath);
			stringRequest = new StringRequest(url, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					if (response != null && !response.equals(""))
					{
						Logger.d(TAG, "网络请求成功,response = " + response);
						FileUtil.jsonCacheInFile(filePath, response);
						// A parsed column list switches to the item request and fetches the chosen
						// column's videos right away.
						boolean result = parserColumnJSON(response);
						if (result)
						{
							request_code = REQUEST_ITEM;
							Logger.d(TAG, "selectPosition : " + selectPosition);
							if (selectPosition >= 0)
							{

								// selectPosition indexes the filtered column list, so it must be
								// below that list's size.
								requestData(columnList.get(selectPosition).getColumn_url());
							}
						}
					} else
					{
						Logger.d(TAG, "网络请求成功,但是response = null");
						// 2: 请求失败
						handler.obtainMessage(2).sendToTarget();
					}
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					// On network failure the cached response is parsed instead; only a missing
					// cache file shows the failure toast.
					String data = FileUtil.getJsonCacheFile(filePath);
					if (data != null)
					{
						Logger.d(TAG, "parserColumnJSON = " + data);
						boolean result = parserColumnJSON(data);
						if (result)
						{
							request_code = REQUEST_ITEM;
							Logger.d(TAG, "selectPosition : " + selectPosition);
							if (selectPosition >= 0)
							{

								requestData(columnList.get(selectPosition).getColumn_url());
							}
						}
					} else
					{
						Logger.d(TAG, "本地没有缓存此json文件, VolleyError : " + error.toString());
						handler.obtainMessage(2).sendToTarget();
					}
				}
			});
			break;
		case REQUEST_ITEM:
			filePath = MD5.getMD5(url) + ".xml";
			stringRequest = new StringRequest(url, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					// Stops the pull-to-refresh indicator whatever the outcome of the response.
					pullToRefreshGridView.onRefreshComplete();
					if (response != null && !response.equals(""))
					{
						FileUtil.jsonCacheInFile(filePath, response);
						boolean result = parserItemJSON(response);
						Logger.d(TAG, "parserItemJSON : " + result);
						if (result)
						{
							// 1: 请求成功
							handler.obtainMessage(1).sendToTarget();
						} else
						{
							Logger.d(TAG, "json解析失败 : ");
							handler.obtainMessage(2).sendToTarget();
						}

					} else
					{
						Logger.d(TAG, "网络请求成功,但是response = null");
						handler.obtainMessage(2).sendToTarget();
					}

				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					pullToRefreshGridView.onRefreshComplete();
					String data = FileUtil.getJsonCacheFile(filePath);
					if (data != null)
					{
						Logger.d(TAG, "parserItemJSON = " + data);
						boolean result = parserItemJSON(data);
						Logger.d(TAG, "parserItemJSON : " + result);
						// When the cached data cannot be parsed, no toast is sent from here.
						if (result)
						{
							handler.obtainMessage(1).sendToTarget();
						}
					} else
					{
						Logger.d(TAG, "本地没有缓存此json文件, VolleyError : " + error.toString());
						handler.obtainMessage(2).sendToTarget();
					}

				}
			});
			break;
		}
		if (stringRequest != null)
		{
			// Volley's own HTTP cache is turned off; the MD5-named files are the only cache used
			// here.
			stringRequest.setShouldCache(false);
			MyApplication.getInstence().requestQueue.add(stringRequest);
			MyApplication.getInstence().requestQueue.start();
		}

	}

	/**
	 * 展会列表JSON解析
	 * 
	 * @param content
	 */
	private boolean parserColumnJSON(String content)
	{
		// Every path that returns false also posts failure message 2, so callers don't post
		// another toast.
		ColumnJSON columnJSON;
		try
		{
			columnJSON = gson.fromJson(content, new TypeToken<ColumnJSON>()
			{
			}.getType());
		} catch (JsonParseException e)
		{
			Logger.d(TAG, "columnJSON parse error : " + e.toString());
			handler.obtainMessage(2).sendToTarget();
			return false;
		}
		if (columnJSON != null)
		{
			List<Column> columns = columnJSON.getColumnList();
			if (columns != null && columns.size() > 0)
			{
				for (Column column : columns)
				{
					if (column.getColumn_name() != null)
					{
						if (!column.getColumn_name().equals(""))
						{
							if (column.getColumn_url() != null)
							{
								if (!column.getColumn_url().equals(""))
								{
									// A column is kept only if both its name and its URL are
									// non-null and non-empty; kept columns are added to the
									// current list without clearing it.
									columnList.add(column);
								}
							}
						}
					}
				}
				if (columnList.size() > 0)
				{
					if (selectPosition >= 0)
					{
						// Marks the chosen column as selected, or the first one when none was
						// chosen.
						columnList.get(selectPosition).setSelect(true);
					} else
					{
						columnList.get(0).setSelect(true);
					}
					Logger.d(TAG, "刷新顶部导航列表");
					// The title always shows the first column's name, whichever column is
					// selected.
					tv_title.setText(columnList.get(0).getColumn_name());
					return true;
				} else
				{
					Logger.d(TAG, "columnList.size() < 0");
					handler.obtainMessage(2).sendToTarget();
				}
			} else
			{
				Logger.d(TAG, "columns = null or columns.size < 0");
				handler.obtainMessage(2).sendToTarget();
			}

		} else
		{
			Logger.d(TAG, "columnJSON = null");
			handler.obtainMessage(2).sendToTarget();
		}
		return false;
	}

	/**
	 * 内容列表JSON解析
	 * 
	 * @param content
	 */
	private boolean parserItemJSON(String content)
	{
		// Returns true only when at least one valid item is kept; it posts no toast itself, which
		// is left to the caller.
		ItemJSON itemJSON;
		try
		{
			itemJSON = gson.fromJson(content, new TypeToken<ItemJSON>()
			{
			}.getType());
		} catch (JsonParseException e)
		{
			Logger.d(TAG, "itemJSON parse error : " + e.toString());
			return false;
		}
		if (itemJSON != null && itemJSON.getItemList() != null)
		{
			List<ItemContent> items = itemJSON.getItemList();
			// The old items are removed before the new ones are added, so even a response with no
			// valid items leaves the grid empty.
			if (itemList.size() > 0)
			{
				Logger.d(TAG, "先清空itemList");
				itemList.clear();
				trainingVideoGridViewAdapter.notifyDataSetChanged();
			}
			for (ItemContent item : items)
			{
				if (item.getItem_title() != null)
				{
					if (!item.getItem_title().equals(""))
					{
						if (item.getItem_url() != null)
						{
							if (!item.getItem_url().equals(""))
							{
								if (item.getItem_img() != null)
								{
									if (!item.getItem_img().equals(""))
									{
										// An item needs a non-empty title, video URL and image URL
										// to be shown.
										itemList.add(item);
									}
								}
							}
						}
					}
				}
			}
			int length = itemList.size();
			if (length > 0)
			{
				for (ItemContent info : itemList)
				{
					String url = info.getItem_img();
					// Only image URLs ending in .png or .jpg are loaded; others are marked to show
					// no image, for example a URL ending in .gif.
					if (!url.endsWith(".png") && !url.endsWith(".jpg"))
					{
						info.setShowImage(false);
					}
				}
				// The adapter was built over itemList, so it is told to redraw after the list
				// changes.
				trainingVideoGridViewAdapter.notifyDataSetChanged();

				// 设置第一次进入标志变量为true
				isFirstEnter = true;
				return true;
			}

		} else
		{
			Logger.d(TAG, "itemJSON = null");
		}
		return false;
	}

	/**
	 * Covers grid indexes firstVisibleItem up to but not including firstVisibleItem +
	 * visibleItemCount; for example first 4 and count 6 give indexes 4 to 9.
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount)
	{
		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		Logger.d(TAG, "第一个能显示的item = " + firstVisibleItem);
		Logger.d(TAG, "显示行数 = " + lastVisibleItem);
		Logger.d(TAG, "列表在滑动么? isStop变量true为静止, false为滑动状态, isStop = " + isStop);
		// isStop is part of the loop test, so while the grid is moving no image is checked or
		// fetched.
		for (int i = firstVisibleItem; isStop && i < lastVisibleItem; i++)
		{
			if (itemList.size() > 0)
			{
				ItemContent imageInfo = itemList.get(i);
				if (imageInfo == null)
				{
					Logger.d(TAG, "imageInfo = null");
					continue;
				}
				String url = imageInfo.getItem_img();
				if (url.endsWith(".png") || url.endsWith(".jpg"))
				{
					Logger.d(TAG, "url = " + url);
					// A cached bitmap marks the item as showable at once; otherwise the URL, the
					// item and the adapter are handed to loadingVideoList.
					Bitmap bitmap = DalvofenMainActivity.imageCache.checkedImageIsInCache(url, Constant.EXT_EXHIBITION_IMAGE_PATH,
							Constant.EXHIBITION_IMAGE_PATH, isStop);
					if (bitmap != null)
					{
						Logger.d(TAG, "showImage.图片加载成功");
						imageInfo.setShowImage(true);
						trainingVideoGridViewAdapter.notifyDataSetChanged();
					} else
					{
						Logger.d(TAG, "showImage.图片加载不成功,上网下载");
						DalvofenMainActivity.imageCache.loadingVideoList(url, Constant.EXHIBITION_IMAGE_PATH, imageInfo,
								trainingVideoGridViewAdapter);
					}
				} else
				{
					Logger.d(TAG, "url = null");
				}

			} else
			{
				Logger.d(TAG, "imageInfoList没数据");
			}
		}
		// Posted even when the loop did nothing, so the adapter is always redrawn once more.
		handler.obtainMessage(REFRESH_UI).sendToTarget();
	}

	/**
	 * Built in a field initializer, so it handles messages on the looper of the thread that
	 * creates the fragment.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case REFRESH_UI:
				trainingVideoGridViewAdapter.notifyDataSetChanged();
				Logger.d(TAG, "刷新列表");
				break;
			// 请求成功
			case 1:
				MyApplication.getInstence().showText(R.string.success);
				break;
			// 请求失败
			case 2:
				MyApplication.getInstence().showText(R.string.net_error);
				break;
			}

		}
	};

	/**
	 * Handles a tap on a column title by choosing that column and requesting its video items.
	 */
	private class TitleOnItemClickListener implements TrainingVideoRecyclerViewAdapter.OnItemClickListener
	{
		@Override
		public void onClick(View view, int position)
		{
			if (position >= 0)
			{
				if (columnList.size() > 0)
				{
					// position is not checked against the column count, so it must be a valid
					// index into columnList.
					selectPosition = position;
					Column column = columnList.get(selectPosition);
					String url = column.getColumn_url();
					if (url != null)
					{
						if (!url.equals(""))
						{
							request_code = REQUEST_ITEM;
							requestData(url);
						}
					}
				}
			}
		}
	}
}
