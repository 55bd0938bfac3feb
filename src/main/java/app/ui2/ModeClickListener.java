/*
 * Dispatches click events for many unrelated screens from one listener class, choosing the
 * behaviour by the integer mode given at construction and casting the stored target to the type
 * that mode expects. The media branches read an image list or recommendation list, work out
 * whether the clicked entry is a movie (non-empty movieId) or a photo, and then call the owning
 * fragment or activity to play the movie or open the photo viewer. Other modes forward list clicks
 * to adapter listeners, relay dialog button messages to a handler, dismiss a date filter dialog,
 * or close the thumbnail viewer. Mode and target must be paired correctly when constructing,
 * because every branch casts target without checking.
 */
package app.ui2;

import app.dialog.MessageButtonHolder;
import dialog.DateFilterDialogBuilder;
import app.holder.PositionHolder;
import app.model.ImageGroup;
import app.model.MovieGroup;
import app.ui.list.ArticleAdapter;
import app.ui.list.ArticleRecommendAdapter;
import app.ui.list.CategoryHolder;
import app.ui.list.DeferredUiUpdate;
import app.ui.list.ImageListAdapter;
import app.ui.list.ThumbnailListAdapter;
import app.ui.list.ImageUrlAdapter;
import app.ui.list.LoadingViewHolder;
import app.viewer.ViewerFragment;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralrorel.app.activity.MarkerActivity;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.fragment.ClipArticleDetailFragment;
import com.ralrorel.app.fragment.ListArticleDetailFragment;
import com.ralrorel.app.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import jp.belralin.dxviewer.views.ThumnailListView;

public final class ModeClickListener implements View.OnClickListener
{
	/**
	 * Selects the branch in onClick; any value other than 0 to 9 falls through to the thumbnail
	 * viewer branch.
	 */
	public final int mode;
	/**
	 * Holder object whose concrete type depends on mode; a mismatched pair fails with
	 * ClassCastException on the first click.
	 */
	public final Object target;

	public ModeClickListener(Object target, int mode)
	{
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(View v)
	{
		switch (this.mode)
		{
			case 0:
				// A row of media3's TrackSelectionView (disable, default or a track): the view handles
				// that click itself and keeps the state private (read it with getIsDisabled and
				// getOverrides), so nothing is left to do here.
				return;
			case 1:
				// Image list click: a non-null entry with a non-empty movieId is treated as a movie,
				// any other entry as a photo.
				PositionHolder imageHolder = (PositionHolder) this.target;
				ImageGroup clickedItem = (ImageGroup) ((ImageListAdapter)imageHolder.adapter).pendingUrls.get(imageHolder.position);
				if (null != clickedItem)
				{
					ImageListAdapter imageListAdapter = (ImageListAdapter)imageHolder.adapter;
					// The clip detail fragment is checked first, then a hosting MarkerActivity,
					// then a list article fragment whose adapter defaultValue is "0"; any other
					// host ignores the click.
					if (imageListAdapter.fragment instanceof ClipArticleDetailFragment)
					{
						String clipMedia = clickedItem.movieId;
						if (clipMedia != null && !clipMedia.isEmpty())
						{
							// Movies play only when ImageListAdapter.isPaidUser accepts the
							// adapter; otherwise the click does nothing.
							if (ImageListAdapter.isPaidUser(imageListAdapter))
							{
								// Every movie whose movieId equals the entry's movieId is launched,
								// because the loop does not stop at the first match.
								for (MovieGroup movie : (ArrayList<MovieGroup>)((ClipArticleDetailFragment)imageListAdapter.fragment).getClipDetailData().movieGroups)
								{
									if (clickedItem.movieId.equals(movie.movieId))
									{
										// A kind of "1" opens movie.filename through
										// startWebviewForYoutube; any other flag, including null,
										// takes the signed playback path.
										String movieFlag = movie.kind;
										if (movieFlag != null && movieFlag.equals("1")) {
											((ClipArticleDetailFragment)imageListAdapter.fragment).startWebviewForYoutube(movie.filename);
										} else {
											// Playback takes a list of URLs plus a start index, so
											// the one URL chosen by getMovieUrlBySetting is
											// wrapped in a single-element list and played from
											// index 0.
											ArrayList<String> movieUrlList = new ArrayList<>();
											movieUrlList.add(((ClipArticleDetailFragment)imageListAdapter.fragment).getMovieUrlBySetting(movie));
											((ClipArticleDetailFragment)imageListAdapter.fragment).startPlayMovieWithgetSignature(movieUrlList, 0);
										}
									}
								}
							}
						} else {
							// photo index excludes the movie entries of the list
							int imageCount = 0;

							// Counts every movie entry in the whole list, for example two movies
							// followed by two photos gives 2, so clicking position 3 opens photo
							// 1.
							for (ImageGroup item : (List<ImageGroup>) imageListAdapter.pendingUrls) {
								String imagemedia = item.movieId;
								if (imagemedia != null && !imagemedia.isEmpty()) {
									imageCount++;
								}
							}

							((ClipArticleDetailFragment)imageListAdapter.fragment).startPhotoDetailActivity(imageHolder.position - imageCount);
						}
					}
					else if (imageListAdapter.fragment.getActivity() instanceof MarkerActivity)
					{
						((MarkerActivity)imageListAdapter.fragment.getActivity()).startPhotoDetailActivity(imageHolder.position);
					}
					else if (imageListAdapter.fragment instanceof ListArticleDetailFragment && imageListAdapter.defaultValue.equals("0"))
					{
						// Same movie and photo handling as the clip branch, but the movie list
						// comes from getCurrentArticle instead of getClipDetailData.
						String articleImageMedia = clickedItem.movieId;
						if (articleImageMedia != null && !articleImageMedia.isEmpty())
						{
							if (ImageListAdapter.isPaidUser(imageListAdapter))
							{
								for (MovieGroup movie : (ArrayList<MovieGroup>)((ListArticleDetailFragment)imageListAdapter.fragment).getCurrentArticle().movieGroups)
								{
									if (clickedItem.movieId.equals(movie.movieId))
									{
										String movieFlag = movie.kind;
										if (movieFlag != null && movieFlag.equals("1")) {
											((ListArticleDetailFragment)imageListAdapter.fragment).startWebviewForYoutube(movie.filename);
										} else {
											ArrayList<String> movieUrlList = new ArrayList<>();
											movieUrlList.add(((ListArticleDetailFragment)imageListAdapter.fragment).getMovieUrlBySetting(movie));
											((ListArticleDetailFragment)imageListAdapter.fragment).startPlayMovieWithgetSignature(movieUrlList, 0);
										}
									}
								}
							}
						} else {
							// For example a list of one movie and three photos gives 1, so a click
							// on position 2 opens photo 1.
							int listCount = 0;

							for (ImageGroup item : (List<ImageGroup>) imageListAdapter.pendingUrls) {
								String imagemedia = item.movieId;
								if (imagemedia != null && !imagemedia.isEmpty()) {
									listCount++;
								}
							}

							((ListArticleDetailFragment)imageListAdapter.fragment).startPhotoDetailActivity(imageHolder.position - listCount);
						}
					}
				}
				return;
			case 2:
				PositionHolder photoHolder = (PositionHolder) this.target;
				// Photo-only list: the clip and list fragments get position + 1, for example
				// position 0 opens photo 1, while a MarkerActivity host gets the raw position.
				Fragment fragment = ((ImageUrlAdapter)photoHolder.adapter).fragment;
				if (fragment instanceof ClipArticleDetailFragment)
				{
					((ClipArticleDetailFragment)fragment).startPhotoDetailActivity(photoHolder.position + 1);
				}
				else if (fragment.getActivity() instanceof MarkerActivity)
				{
					((MarkerActivity)((ImageUrlAdapter)photoHolder.adapter).fragment.getActivity()).startPhotoDetailActivity(photoHolder.position);
				}
				else if (((ImageUrlAdapter)photoHolder.adapter).fragment instanceof ListArticleDetailFragment)
				{
					((ListArticleDetailFragment)((ImageUrlAdapter)photoHolder.adapter).fragment).startPhotoDetailActivity(photoHolder.position + 1);
				}
				return;
			case 3:
				PositionHolder recommendHolder = (PositionHolder) this.target;
				// Recommendation clicks are handled only when the adapter's defaultValue is "0";
				// otherwise the click is ignored.
				if (((ArticleRecommendAdapter)recommendHolder.adapter).defaultValue.equals("0"))
				{
					ArticleRecommendAdapter articleRecommendAdapter = (ArticleRecommendAdapter)recommendHolder.adapter;
					ImageGroup recommendItem = (ImageGroup) articleRecommendAdapter.imageUrls.get(recommendHolder.position);
					if (recommendItem != null)
					{
						String clipMedia = recommendItem.movieId;
						if (clipMedia == null || clipMedia.isEmpty())
						{
							// Photo index is the position minus all movie entries in items, for
							// example position 4 with 3 movie entries opens photo 1.
							int imageCount = 0;

							for (ImageGroup item : (List<ImageGroup>) articleRecommendAdapter.imageUrls) {
								String imagemediax = item.movieId;
								if (imagemediax != null && !imagemediax.isEmpty()) {
									imageCount++;
								}
							}

							articleRecommendAdapter.activity.startPhotoDetailActivity(recommendHolder.position - imageCount);
						}
						else
						{
							articleRecommendAdapter.getClass();
							// Movie playback needs a stored user; with no user the click does
							// nothing.
							UserObject user = PrefUtil.getUserObject();
							if (user != null)
							{
								// Only PAID, PREVIEW_FREE and PREVIEW_PAID users start playback;
								// all other user types fall to default and nothing happens.
								switch (user.getUserType())
								{
									case PAID:
									case PREVIEW_FREE:
									case PREVIEW_PAID:
										// Movies are looked up in the activity's current article,
										// and every movie whose movieId matches the clicked movieId is
										// launched.
										for (MovieGroup movie : (ArrayList<MovieGroup>) articleRecommendAdapter.activity.getCurrentArticle().movieGroups)
										{
											if (recommendItem.movieId.equals(movie.movieId))
											{
												String movieFlag = movie.kind;
												if (movieFlag != null && movieFlag.equals("1")) {
													articleRecommendAdapter.activity.startWebviewForYoutube(movie.filename);
												} else {
													ArrayList<String> movieUrlList = new ArrayList<>();
													movieUrlList.add(articleRecommendAdapter.activity.getMovieUrlBySetting(movie));
													articleRecommendAdapter.activity.startPlayMovieWithgetSignature(movieUrlList, 0);
												}
											}
										}
										break;
									default:
										break;
								}
							}
						}
					}
				}
				break;
			case 4:
				// The page index passed on is always position + 1, for example position 0 opens
				// page 1.
				PositionHolder pageHolder = (PositionHolder)this.target;
				((ThumbnailListAdapter)pageHolder.adapter).activity.startPhotoDetailActivity(pageHolder.position + 1);
				break;
			case 5:
				// Opens an ACTION_VIEW intent on the URI parsed from getTitleHeadlineRuby of the
				// article at index count.
				DeferredUiUpdate deferredui = (DeferredUiUpdate)this.target;
				((ArticleAdapter)deferredui.owner).context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(((Article)((ArticleAdapter)deferredui.owner).articles.get(deferredui.count)).getTitleHeadlineRuby())));
				break;
			case 6:
				// Swaps the footer from its message to a progress bar, then asks the listener for
				// more items with the current mode and increments it, so mode 1 is sent now and 2
				// on the next click.
				LoadingViewHolder loadingviewholder = (LoadingViewHolder)this.target;
				loadingviewholder.progressBar.setVisibility(View.VISIBLE);
				loadingviewholder.messageView.setVisibility(View.GONE);
				((ArticleAdapter)loadingviewholder.adapter).listener.onClickMore(((ArticleAdapter)loadingviewholder.adapter).mode);
				((ArticleAdapter)loadingviewholder.adapter).mode = ((ArticleAdapter)loadingviewholder.adapter).mode + 1;
				break;
			case 7:
				CategoryHolder categoryholder = (CategoryHolder)this.target;
				// Passes the checkbox's checked state, read at click time, together with the row
				// position.
				categoryholder.adapter.listener.onClickCategory(categoryholder.checkBox.isChecked(), categoryholder.position);
				break;
			case 8:
				MessageButtonHolder messagebuttonholder = (MessageButtonHolder) this.target;
				// Only the message stored for the clicked button is sent, and only when it is set;
				// Message.obtain sends a copy, so the stored message is kept for later clicks.
				Message message = null;
				if (v == messagebuttonholder.positiveButton && messagebuttonholder.positiveMessage != null)
				{
					message = Message.obtain(messagebuttonholder.positiveMessage);
				}
				else if (v == messagebuttonholder.negativeButton && messagebuttonholder.negativeMessage != null)
				{
					message = Message.obtain(messagebuttonholder.negativeMessage);
				}
				else if (v == messagebuttonholder.neutralButton && messagebuttonholder.neutralMessage != null)
				{
					message = Message.obtain(messagebuttonholder.neutralMessage);
				}
				if (message != null)
				{
					message.sendToTarget();
				}
				// Always sent after any button, even one without its own message, carrying what 1
				// and the holder's index.
				messagebuttonholder.handler.obtainMessage(1, messagebuttonholder.index).sendToTarget();
				break;
			case 9:
				Dialog dialog = (Dialog) ((DateFilterDialogBuilder)this.target).dialog;

				// Dismisses only a dialog that is still showing, so a second click does nothing.
				if (dialog.isShowing())
				{
					dialog.dismiss();
				}
				break;
			default:
				// Clears the bookmarking flag before finish, then resets the static
				// ViewerFragment.isReady flag.
				ThumnailListView mthumnail = (ThumnailListView)this.target;
				mthumnail.magazineState.isBookmarking = false;
				mthumnail.finish();
				ViewerFragment.isReady = false;
				break;
		}

	}
}
