/*
 * Fills a grid with columns that are web links, folders or apps. Each cell's ViewHolder picks per
 * item between a four-icon folder tile and an app tile. For an uninstalled app it lays a mask over
 * the tile, whose label comes from the download record in the shared DownloadManager singleton. A
 * tap opens a browser, a FolderActivity, the app itself or its AppDetailActivity, and reports
 * events through TDHelper. A long press on an installed app opens an AppOptionDialog that leads to
 * the details screen or to uninstalling.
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

import com.norvania.bstong.R;
import com.norvania.bstong.bean.Column;
import com.norvania.bstong.bean.DownloadBean;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.download.DownloadManager;
import com.norvania.bstong.ui.activity.AppDetailActivity;
import com.norvania.bstong.ui.activity.FolderActivity;
import com.norvania.bstong.utils.AppTool;
import com.norvania.bstong.utils.NetWorkUtil;
import com.norvania.bstong.utils.SystemUtil;
import com.norvania.bstong.utils.TDHelper;
import com.norvania.bstong.view.AppOptionDialog;

import java.util.List;

public class GridListAdapter extends BaseAdapter {

	/**
	 * Held by reference as given to the constructor, not copied; getCount, getItem and getView all
	 * read it directly.
	 */
	List<Column> mColumns;

	public GridListAdapter(List<Column> mColumns) {
		this.mColumns = mColumns;
	}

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
		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular column.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated once and its ViewHolder is stored in the tag; a recycled view
		// reuses that holder, so setData must reset every view state it touches.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.grid_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(parent.getContext(), mColumns.get(position));
		return convertView;
	}

	/**
	 * Caches the child views of one grid cell. Because cells are recycled, setData overwrites
	 * visibility, images, text and listeners for whichever item is bound now.
	 */
	static class ViewHolder {
		ImageView appIcon;
		ImageView folderIcon1;
		ImageView folderIcon2;
		ImageView folderIcon3;
		ImageView folderIcon4;
		TextView textView;
		TextView appStateTextView;
		LinearLayout appLayout;
		TableLayout folderLayout;
		LinearLayout itemLayout;
		LinearLayout maskLayout;
		/**
		 * Set by setData for non-folder items and read later by the tap listener, so a tap acts on
		 * the install state found at the last bind, not at the moment of the tap.
		 */
		boolean isInstalled;

		public ViewHolder(View view) {
			appIcon = (ImageView) view.findViewById(R.id.app_icon);
			folderIcon1 = (ImageView) view.findViewById(R.id.folder_icon_1);
			folderIcon2 = (ImageView) view.findViewById(R.id.folder_icon_2);
			folderIcon3 = (ImageView) view.findViewById(R.id.folder_icon_3);
			folderIcon4 = (ImageView) view.findViewById(R.id.folder_icon_4);
			textView = (TextView) view.findViewById(R.id.textView);
			appStateTextView = (TextView) view.findViewById(R.id.tv_app_state);
			appLayout = (LinearLayout) view.findViewById(R.id.item_app);
			folderLayout = (TableLayout) view.findViewById(R.id.item_folder);
			itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
			maskLayout = (LinearLayout) view.findViewById(R.id.mask_layout);
		}

		public void setData(final Context context, final Column item) {
			// A recycled view may still carry the options listener from an installed app, so it is
			// cleared here; only an installed app sets it again.
			itemLayout.setOnLongClickListener(null);
			if (item.getType() == Constant.FOLDER) {
				appLayout.setVisibility(View.GONE);
				folderLayout.setVisibility(View.VISIBLE);
				maskLayout.setVisibility(View.GONE);
				// The icon string must hold at least four drawable names separated by semicolons,
				// e.g. "a;b;c;d"; with fewer, the indexing below throws
				// ArrayIndexOutOfBoundsException, and names past the fourth are ignored.
				String[] icons = item.getIcon().split(";");
				// Each name is resolved at bind time to a drawable id in this app's own package;
				// Resources.getIdentifier returns 0 when no drawable has that name.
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
				appLayout.setVisibility(View.VISIBLE);
				folderLayout.setVisibility(View.GONE);
				// Only an uninstalled app shows the mask; web links and installed apps hide it.
				maskLayout.setVisibility(View.GONE);
				// Checked on every bind, so a cell that is shown again reflects installs or
				// uninstalls made since it was last bound.
				isInstalled = AppTool.isInstalled(context,
						item.getPackageName());
				// Tags the state label with the item's URL, the same key used below to look up its
				// download record.
				appStateTextView.setTag(item.getUrl());
				appIcon.setImageResource(context.getResources()
						.getIdentifier(item.getIcon(), "drawable",
								context.getPackageName()));
				// Items without a package name get neither a long-press menu nor the mask.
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
					} else {
						// The download record is keyed by the item's URL; its state and progress
						// choose the mask label.
						DownloadBean dlBean = DownloadManager.getInstance()
								.getDownloadState(item.getUrl());
						maskLayout.setVisibility(View.VISIBLE);
						// No download record, or a stopped one, shows "not installed". Otherwise
						// the stored progress is shown as a percentage, e.g. progress 42 gives "42%".
						if ((dlBean == null) || dlBean.state == DownloadManager.STATE_STOP) {
							appStateTextView.setText("未安装");
						} else {
							appStateTextView.setText(dlBean.progress + "%");
						}
					}
				}
			}
			textView.setText(item.getName());
			// The tap listener is replaced on each bind, so it acts on the item currently shown in
			// this cell.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any other type does nothing on tap.
					switch (item.getType()) {
					case Constant.ONLINE_SERVICE:
						NetWorkUtil.openBrowser(context, item.getUrl());
						TDHelper.onEvent(context,
								context.getString(R.string.td_act_open_web),
								item.getName());
						break;
					case Constant.FOLDER:
						Bundle bundle = new Bundle();
						bundle.putString(Constant.FOLDER_ID, item.getFolderId());
						bundle.putString(Constant.FOLDER_TITLE, item.getName());
						SystemUtil.startActivity(context, FolderActivity.class,
								bundle);
						TDHelper.onEvent(context,
								context.getString(R.string.td_act_open_folder),
								item.getName());
						break;
					// An installed app is launched and the launch is reported; otherwise the
					// detail screen opens with the whole Column passed as a Serializable extra.
					case Constant.APP:
						if (isInstalled) {
							AppTool.launch(context,
									item.getPackageName());
							TDHelper.onEvent(context,
									context.getString(R.string.td_act_open_app),
									item.getName());
						} else {
							Bundle b = new Bundle();
							b.putSerializable(Constant.INTENT_KEY_APP_BEAN, item);
							SystemUtil.startActivity(context,
									AppDetailActivity.class, b);
						}
						break;
					default:
						break;
					}
				}
			});
		}

		/**
		 * Builds the handler for AppOptionDialog choices: index 0 opens AppDetailActivity with the
		 * column, index 1 uninstalls its package through AppTool, and any other index does
		 * nothing.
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
