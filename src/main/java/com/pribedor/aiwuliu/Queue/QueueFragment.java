/*
 * Shows the user's current queue entries in a pull-to-refresh list and offers buttons to re-queue
 * and to leave the queue. Entries are loaded when the tab at index 2 is selected or the list is
 * pulled down, and each load replaces the shared list. Every server call uses the same pattern:
 * show the activity's progress dialog, attach a fresh listener to the shared request object, then
 * send the call with the user's token. The response handlers fill `list`, and `QueueAdapter` reads
 * `list` to draw one row per entry, using `ViewHolder` to cache the row's text views.
 */
package com.pribedor.aiwuliu.Queue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueFragment extends Fragment implements View.OnClickListener {

	private View view;
	private Button cancel_btn, afresh_btn;
	private AbPullExpandableListView listView;
	/**
	 * Holds only the entries whose Status is 1 from the latest response. The adapter reads this
	 * list and all three handlers rewrite it. The re-queue and cancel buttons check its size
	 * before sending anything.
	 */
	private ArrayList<QueueObject> list = new ArrayList<QueueObject>();
	private QueueAdapter adapter;
	private QueueActivity activity;

	/**
	 * The activity supplies dialogs, toasts, the token, the inflater and the tab view; onCreateView
	 * takes it from the fragment's own activity, also when the system rebuilds this fragment.
	 */
	public QueueFragment(QueueActivity activity) {
		this.activity = activity;
	}

	/**
	 * The framework rebuilds fragments through this public no-argument constructor. That works
	 * here because onCreateView fetches the activity itself.
	 */
	public QueueFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reassigned on every view creation, so the field is set even when the argument
		// constructor was not used.
		activity = (QueueActivity) getActivity();
		view = inflater.inflate(R.layout.queue_fragment, null);
		// Only selecting page index 2 triggers a load. Other page indices and the scroll callbacks
		// do nothing.
		activity.f1.mAbSlidingTabView
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						switch (arg0) {
						case 2:
							getData();
						default:
							break;
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		initWidget();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Asks the server for this user's queue entries and rebuilds `list` from the reply. A reply
	 * with a `ret` other than "0" either ends the activity on login timeout or is ignored.
	 */
	private void getData() {
		activity.showProgressDialog();
		MainServerRequest request = MainServerRequest.getInstance();
		// The listener must be attached before GetMyQueuing is sent, because the request object
		// comes from getInstance and carries whichever listener was set last.
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if (response != null && response.has("ret")
							&& response.getString("ret").equals("0")) {
						// A result whose trimmed text is shorter than 3 characters counts as "not
						// queued". For example, an empty array "[]" has length 2. In that case the
						// list is emptied, as a place shown before has ended.
						if (response.getString("result").trim().length() < 3) {
							activity.showToast("尚未排队");
							list.clear();
							adapter.notifyDataSetChanged();
						} else {
							JSONArray result = response.getJSONArray("result");
							// Cleared before the loop, so entries from an earlier load never mix
							// with the new ones.
							list.clear();
							for (int i = 0; i < result.length(); i++) {
								QueueObject object = new QueueObject();
								JSONObject json = result.getJSONObject(i);
								// Entries with any other Status are skipped. A missing Status
								// throws JSONException, which jumps straight to the catch and
								// skips the notify below.
								if (json.getInt("Status") == 1) {
									if (json.has("CompanyName")) {
										object.CompanyName = json
												.getString("CompanyName");
									}
									if (json.has("Number")) {
										object.Number = json.getInt("Number");
									}
									if (json.has("WharfAreaName")) {
										object.WharfAreaName = json
												.getString("WharfAreaName");
									}
									// The stored value is one less than the server's count. For
									// example, 5 becomes 4 cars shown as waiting. When the key is
									// absent, the field keeps its default of 0.
									if (json.has("QueuingCount")) {
										object.QueuingCount = json
												.getInt("QueuingCount") - 1;
									}
									if (json.has("WharfName")) {
										object.WharfName = json
												.getString("WharfName");
									}
									if (json.has("BerthName")) {
										object.BerthName = json
												.getString("BerthName");
									}
									if (json.has("AddTime")) {
										object.AddTime = json
												.getString("AddTime");
									}
									if (json.has("GoodName")) {
										object.GoodName = json
												.getString("GoodName");
									}
									if (json.has("CityName")) {
										object.CityName = json
												.getString("CityName");
									}
									list.add(object);
								}
							}
							adapter.notifyDataSetChanged();
						}
					} else if (activity.isLoginTimeOut(response)) {
						// The return still runs the finally block, so the dialog is removed before
						// the activity closes.
						activity.finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on success, on the timeout return and after a JSON error, so the dialog
					// never stays open after a reply.
					activity.removeProgressDialog();
				}
			}

			@Override
			public void requestFailure(String error) {
				// A failed request leaves `list` and the rows unchanged and only closes the
				// dialog.
				Log.v("", error);
				activity.removeProgressDialog();
			}
		});
		request.GetMyQueuing(activity.settings.getTokenKey());

	}

	private void initWidget() {
		afresh_btn = (Button) view.findViewById(R.id.afresh_btn);
		cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		afresh_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		listView = (AbPullExpandableListView) view
				.findViewById(R.id.queue_list_view);
		adapter = new QueueAdapter();
		listView.setAdapter(adapter);
		// Only pull-to-refresh is used. Load-more is turned off, and onLoadMore below is empty.
		listView.setPullLoadEnable(false);
		listView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				getData();
				// The refresh indicator stops as soon as the request is issued, not when the reply
				// arrives. The progress dialog covers the wait instead.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.afresh_btn:
			// With nothing queued there is nothing to renew, so the app shows a toast and sends no
			// request.
			if (list.size() == 0) {
				activity.showToast("尚未排队");
				return;
			}
			activity.showProgressDialog();
			MainServerRequest request_re = MainServerRequest.getInstance();
			request_re.setListener(new MainServerListener() {
				@Override
				public void requestSuccess(JSONObject response) {
					try {
						if (response != null && response.has("ret")
								&& response.getString("ret").equals("0")) {
							JSONArray result = response.getJSONArray("result");
							list.clear();
							// This inner catch lets a bad entry stop the loop while keeping the
							// entries parsed so far. The list is still redrawn and the success
							// toast still shown.
							try {
								for (int i = 0; i < result.length(); i++) {
									QueueObject object = new QueueObject();
									JSONObject json = result.getJSONObject(i);
									if (json.getInt("Status") == 1) {
										if (json.has("CompanyName")) {
											object.CompanyName = json
													.getString("CompanyName");
										}
										if (json.has("Number")) {
											object.Number = json
													.getInt("Number");
										}
										if (json.has("WharfAreaName")) {
											object.WharfAreaName = json
													.getString("WharfAreaName");
										}

										if (json.has("QueuingCount")) {
											object.QueuingCount = json
													.getInt("QueuingCount") - 1;
										}
										if (json.has("WharfName")) {
											object.WharfName = json
													.getString("WharfName");
										}
										if (json.has("BerthName")) {
											object.BerthName = json
													.getString("BerthName");
										}
										if (json.has("AddTime")) {
											object.AddTime = json
													.getString("AddTime");
										}
										if (json.has("GoodName")) {
											object.GoodName = json
													.getString("GoodName");
										}
										if (json.has("CityName")) {
											object.CityName = json
													.getString("CityName");
										}

										// The re-queue reply is parsed with the same rules as
										// getData: Status 1 only, and QueuingCount minus one.
										list.add(object);
									}
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							}
							adapter.notifyDataSetChanged();
							activity.showToast("重新取号成功");
						} else if (activity.isLoginTimeOut(response)) {
							activity.finish();
							return;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Redraws even when parsing failed, so the rows always match `list` after
						// the reply.
						adapter.notifyDataSetChanged();
						activity.removeProgressDialog();
					}
				}

				@Override
				public void requestFailure(String error) {
					activity.removeProgressDialog();
				}
			});
			request_re.ReQueuing(activity.settings.getTokenKey());
			break;
		case R.id.cancel_btn:
			// Leaving the queue is only offered while at least one entry is shown.
			if (list.size() == 0) {
				activity.showToast("尚未排队");
				return;
			}
			activity.showProgressDialog();
			MainServerRequest request_ex = MainServerRequest.getInstance();
			request_ex.setListener(new MainServerListener() {
				@Override
				public void requestSuccess(JSONObject response) {
					try {
						if (response != null && response.has("ret")
								&& response.getString("ret").equals("0")) {
							activity.showToast("取消成功");
							// A successful exit empties the list. The empty check above then
							// blocks further button presses until a new load brings entries back.
							list.clear();
							adapter.notifyDataSetChanged();
						} else if (activity.isLoginTimeOut(response)) {
							activity.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						adapter.notifyDataSetChanged();
						activity.removeProgressDialog();
					}
				}

				@Override
				public void requestFailure(String error) {
					activity.removeProgressDialog();
				}
			});
			request_ex.ExitQueuing(activity.settings.getTokenKey());
			break;

		default:
			break;
		}
	}

	class QueueAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// One group per queue entry. The list field is never null here, so the count is simply
			// its size.
			return list != null ? list.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Groups have no children, so rows never expand, and the child methods below are never
			// used for drawing.
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list != null ? list.get(groupPosition) : null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(childPosition) != null ? list.get(childPosition)
					: null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are just positions, which shift whenever the list is rebuilt, so they are
			// reported as unstable.
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view. Recycled rows reuse the
			// holder stored in their tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = activity.mInflater.inflate(R.layout.queue_item,
						parent, false);
				holder = new ViewHolder();
				initViewHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			QueueObject temp = list.get(groupPosition);

			holder.city_tv.setText(temp.CityName);
			holder.port_tv.setText(temp.WharfName);
			holder.berth_tv.setText(temp.BerthName);
			holder.job_tv.setText(temp.WharfAreaName);
			holder.enterprise_tv.setText(temp.CompanyName);
			holder.goods_tv.setText(temp.GoodName);
			// Shows the queue number followed by the waiting count in full-width brackets. For
			// example, Number 12 with a server QueuingCount of 5 displays as "12（4辆车在等待）".
			holder.queue_tv.setText(temp.Number + "（" + temp.QueuingCount
					+ "辆车在等待）");
			return convertView;
		}

		private void initViewHolder(ViewHolder holder, View convertView) {
			holder.city_tv = (TextView) convertView.findViewById(R.id.city_tv);
			holder.port_tv = (TextView) convertView.findViewById(R.id.port_tv);
			holder.berth_tv = (TextView) convertView
					.findViewById(R.id.berth_tv);
			holder.job_tv = (TextView) convertView.findViewById(R.id.job_tv);
			holder.enterprise_tv = (TextView) convertView
					.findViewById(R.id.enterprise_tv);
			holder.goods_tv = (TextView) convertView
					.findViewById(R.id.goods_tv);
			holder.queue_tv = (TextView) convertView
					.findViewById(R.id.queue_tv);
		}

	}

	/**
	 * Caches the seven text views of one row. It is created once per inflated row and stored in
	 * the row's tag.
	 */
	static class ViewHolder {
		TextView city_tv;
		TextView port_tv;
		TextView berth_tv;
		TextView job_tv;
		TextView enterprise_tv;
		TextView goods_tv;
		TextView queue_tv;
	}

	/**
	 * Fields absent from the JSON keep Java defaults: null for text, which shows as empty, and 0
	 * for numbers.
	 */
	class QueueObject {
		String CompanyName;
		int Number;
		String WharfAreaName;
		int QueuingCount;
		String WharfName;
		String BerthName;
		String AddTime;
		String GoodName;
		String CityName;
	}

}
