/*
 * Shows search results as rows of folders, apps and web links, each with a name, an optional
 * summary and a type label. setData replaces the list and asks the view to redraw. getView binds
 * each row through a recycled ViewHolder, which shows either a four-icon folder table or a single
 * app icon. A tap opens a browser, a FolderActivity, the app or its AppDetailActivity, and any
 * other type shows a toast with the item's name. Installed apps also get a long-press
 * AppOptionDialog leading to details or uninstall.
 */
package com.norvania.bstong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvania.bstong.R;
import com.norvania.bstong.bean.Column;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.ui.activity.AppDetailActivity;
import com.norvania.bstong.ui.activity.FolderActivity;
import com.norvania.bstong.utils.AppTool;
import com.norvania.bstong.utils.NetWorkUtil;
import com.norvania.bstong.utils.SystemUtil;
import com.norvania.bstong.view.AppOptionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * List of search results. Unlike the grid, it shows no download state.
 */
public class SearchListAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount is 0 before the first setData; after a non-empty setData it is the
	 * caller's own list.
	 */
	private List<Column> mColumns = new ArrayList<Column>();

	@Override
	public int getCount() {
		return mColumns.size();
	}

	@Override
	public Object getItem(int position) {
		return mColumns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow slots, not particular results.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and keeps its ViewHolder in the tag; recycled rows reuse it,
		// so setData resets every state it sets.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.search_result_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(parent.getContext(), mColumns.get(position));
		return convertView;
	}

	/**
	 * Null or empty input clears the list held now, which after an earlier call is the list a
	 * caller passed in; any other input is adopted without copying. Either way, the redraw
	 * notification follows.
	 */
	public void setData(List<Column> data) {
		if (data == null || data.size() == 0) {
			mColumns.clear();
		} else {
			mColumns = data;
		}
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView appIcon;
		ImageView folderIcon1;
		ImageView folderIcon2;
		ImageView folderIcon3;
		ImageView folderIcon4;
		TextView nameTextView;
		TextView detailsTextView;
		TextView typeTextView;
		TableLayout folderIconLayout;
		LinearLayout itemLayout;
		/**
		 * Written by setData for non-folder items and read by the tap listener, so a tap uses the
		 * install state from the last bind.
		 */
		boolean isInstalled;

		public ViewHolder(View view) {
			appIcon = (ImageView) view.findViewById(R.id.app_icon);
			folderIcon1 = (ImageView) view.findViewById(R.id.folder_icon_1);
			folderIcon2 = (ImageView) view.findViewById(R.id.folder_icon_2);
			folderIcon3 = (ImageView) view.findViewById(R.id.folder_icon_3);
			folderIcon4 = (ImageView) view.findViewById(R.id.folder_icon_4);
			nameTextView = (TextView) view.findViewById(R.id.app_name);
			detailsTextView = (TextView) view.findViewById(R.id.text_details);
			typeTextView = (TextView) view.findViewById(R.id.app_type);
			folderIconLayout = (TableLayout) view.findViewById(R.id.item_folder);
			itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
		}

		public void setData(final Context context, final Column item) {
			// A recycled row may carry another app's options listener; only installed apps set it
			// again below.
			itemLayout.setOnLongClickListener(null);
			nameTextView.setText(item.getName());
			// TextUtils.isEmpty treats null and "" alike, so either hides the summary line; it is
			// set back to visible otherwise, since a recycled row may have hidden it.
			if (TextUtils.isEmpty(item.getDetails())) {
				detailsTextView.setVisibility(View.GONE);
			} else {
				detailsTextView.setVisibility(View.VISIBLE);
				detailsTextView.setText("简介:" + item.getDetails());
			}
			// Anything that is not a folder, web links included, gets the app label.
			typeTextView.setText((item.getType() == Constant.FOLDER) ? "文件夹"
					: "应用");
			if (item.getType() == Constant.FOLDER) {
				// Needs at least four semicolon-separated drawable names, e.g. "a;b;c;d"; fewer
				// make the indexing below throw ArrayIndexOutOfBoundsException.
				String[] icons = item.getIcon().split(";");
				folderIcon1.setImageResource(context.getResources()
						.getIdentifier(icons[0], "drawable",
								context.getPackageName()));
				folderIcon2.setImageResource(context.getResources()
						.getIdentifier(icons[1], "drawable",
								context.getPackageName()));
				folderIcon3.setImageResource(context.getResources()
						.getIdentifier(icons[2], "drawable",
								context.getPackageName()));
				folderIcon4.setImageResource(context.getResources()
						.getIdentifier(icons[3], "drawable",
								context.getPackageName()));
			} else {
				// Checked on each bind, so results reflect installs or uninstalls made since the
				// row was last bound.
				isInstalled = AppTool.isInstalled(context,
						item.getPackageName());
				appIcon.setImageResource(context.getResources()
						.getIdentifier(item.getIcon(), "drawable",
								context.getPackageName()));
				// Items without a package name get no long-press menu.
				if (!TextUtils.isEmpty(item.getPackageName())) {
					if (isInstalled) {
						itemLayout
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (item.getType() != Constant.FOLDER) {
											AppOptionDialog dialog = new AppOptionDialog(
													v.getContext());
											dialog.setAppInfo(item);
											dialog.setDialogItemClickListener(createDialogItemClickListener(
													v.getContext(), item));
											dialog.show();
										}
										return true;
									}
								});
					}
				}
			}
			itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Types other than web link, folder and app fall to the default branch, which
					// shows a short toast with the item's name.
					switch (item.getType()) {
					case Constant.ONLINE_SERVICE:
						NetWorkUtil.openBrowser(context, item.getUrl());
						break;
					case Constant.FOLDER:
						Bundle bundle = new Bundle();
						bundle.putString(Constant.FOLDER_ID, item.getFolderId());
						bundle.putString(Constant.FOLDER_TITLE, item.getName());
						SystemUtil.startActivity(context, FolderActivity.class,
								bundle);
						break;
					case Constant.APP:
						// An installed app is launched; otherwise its detail screen opens with the
						// whole Column passed as a Serializable extra.
						if (isInstalled) {
							AppTool.launch(context,
									item.getPackageName());
						} else {
							Bundle b = new Bundle();
							b.putSerializable(Constant.INTENT_KEY_APP_BEAN, item);
							SystemUtil.startActivity(context,
									AppDetailActivity.class, b);
						}
						break;
					default:
						Toast.makeText(context, item.getName(),
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			// Folders hide the app icon with INVISIBLE, which keeps its space in the row, while
			// apps remove the folder table with GONE.
			if (item.getType() == Constant.FOLDER) {
				appIcon.setVisibility(View.INVISIBLE);
				folderIconLayout.setVisibility(View.VISIBLE);
			} else {
				appIcon.setVisibility(View.VISIBLE);
				folderIconLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Maps AppOptionDialog choices: index 0 opens AppDetailActivity with the column, index 1
		 * uninstalls its package through AppTool, and other indexes do nothing.
		 */
		final DialogInterface.OnClickListener createDialogItemClickListener(
				final Context context, final Column column) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Bundle b = new Bundle();
						b.putSerializable(Constant.INTENT_KEY_APP_BEAN, column);
						SystemUtil.startActivity(context,
								AppDetailActivity.class, b);
						break;
					case 1:
						AppTool.uninstall(context, column.getPackageName());
						break;
					default:
						break;
					}
				}
			};
		}
	}
}
