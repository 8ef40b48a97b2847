/*
 * Scatters one avatar-and-nickname head per neighbor over this frame and passes taps on a head to
 * a listener. The caller sets the neighbors and listener, then calls layoutNeighbors after
 * onGlobalLayout has recorded a nonzero size; before that, or with no neighbors, the call only
 * clears the children. Each head gets a random grid slot; heads are split at the vertical middle,
 * and placeViews pulls each half toward the middle. Each head's tag is an int array of left, top,
 * measured width and distance from the middle.
 */
package com.braterix.www.sharefly.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shandao.www.sharefly.activity.R;
import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.application.APP;
import com.braterix.www.sharefly.model.LocalPWD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RandomHeadView extends FrameLayout
		implements ViewTreeObserver.OnGlobalLayoutListener {
	private final static String TAG = RandomHeadView.class.getSimpleName();

	public LayoutInflater layoutInflater;

	private List<LocalPWD> neighbors;
	/**
	 * Last size seen by onGlobalLayout; zero before the first layout pass, which makes
	 * layoutNeighbors return early.
	 */
	private int width, height;

	private Random random;

	private OnMyClickListener onMyClickListener;

	public interface OnMyClickListener {
		void onNeighborClick(LocalPWD localPWD);
	}

	public RandomHeadView(Context context) {
		super(context);
		init(null, context);
	}

	public RandomHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, context);
	}

	public RandomHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RandomHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs, context);
	}

	private void init(AttributeSet attrs, Context context) {
		random = new Random();
		neighbors = new ArrayList<>();

		layoutInflater = LayoutInflater.from(context);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * Swap-sorts the first size entries ascending by tag[3], so heads nearer the middle come
	 * first.
	 */
	private void sortByDistance(LinkedList<RelativeLayout> rls, int size) {
		for (int i = 0; i < size; i++) {
			for (int j = (i + 1); j < size; j++) {
				int cmp = ((int[]) rls.get(j).getTag())[3] - ((int[]) rls.get(i).getTag())[3];
				if (cmp < 0) {
					RelativeLayout temp = rls.get(i);
					rls.set(i, rls.get(j));
					rls.set(j, temp);
				}
			}
		}
	}

	private void placeViews(LinkedList<RelativeLayout> posViews, int midX, int midY, int gap) {
		int size = posViews.size();
		sortByDistance(posViews, size);
		for (int i = 0; i < size; ++i) {
			RelativeLayout curLayout = posViews.get(i);
			// 本节点的前一个节点,比较与本节点是否重合
			int[] curPos = (int[]) curLayout.getTag();
			int yOffset = curPos[1] - midY;
			int yDis = Math.abs(yOffset);
			int minYDis = yDis;
			// Walks back over nearer heads to find the closest one on the same side whose
			// horizontal span overlaps this one; if none is found, minYDis stays this head's
			// distance to the middle.
			for (int j = (i - 1); j >= 0; --j) {
				int[] otherPos = (int[]) posViews.get(j).getTag();
				int lx = otherPos[0], rx = lx + otherPos[2];
				// A product of zero or less means the other head is on the opposite side or
				// exactly on the middle line.
				if ((otherPos[1] - midY) * yOffset <= 0) {
					continue;
				}
				if (!rangesOverlap(lx, rx, curPos[0], curPos[0] + curPos[2])) {
					continue;
				}
				minYDis = Math.abs(curPos[1] - otherPos[1]);
				// 与最近只重合的前一个节点重合(错开的距离大于最佳布局排距)
				if (minYDis > gap) {
					break;
				}
				// Already within the row gap of an overlapping head: no shift
				minYDis = 0;
				break;
			}
			// Only room beyond the row gap is used, so the head stays more than gap away from that
			// head or the middle.
			if (minYDis > gap) {
				// Move towards the middle by a random part of the spare distance
				yDis = minYDis - gap;
				// Example: minYDis 50, gap 20 gives 30; nextInt yields 0 to 29, raised to at least
				// 15, so the head moves 15 to 29 pixels toward midY, with the sign of yOffset
				// choosing up or down.
				yDis = Math.max(random.nextInt(yDis), yDis >> 1);
				curPos[1] -= yDis * yOffset / Math.abs(yOffset);
				curPos[3] = Math.abs(curPos[1] - midY);
				sortByDistance(posViews, i + 1);
			}
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					160, 160);
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.leftMargin = curPos[0];
			layoutParams.topMargin = curPos[1];
			addView(curLayout, layoutParams);
		}
	}

	/**
	 * Both spans are closed, so spans that only touch, like 0 to 100 and 100 to 200, count as
	 * overlapping.
	 */
	private boolean rangesOverlap(int startX1, int endX1, int startX2, int endX2) {
		return (startX2 >= startX1 && startX2 <= endX1) || (endX2 >= startX1 && endX2 <= endX1)
				|| (startX1 >= startX2 && startX1 <= endX2) || (endX1 >= startX2
				&& endX1 <= endX2);
	}

	/**
	 * Removing the drawn entries keeps any two heads from sharing an x or y slot; only left and
	 * top are filled here.
	 */
	private int[] pickPosition(Random r, LinkedList<Integer> xLimit, LinkedList<Integer> yLimit, int gap) {
		int pos[] = new int[4];
		int posXIdx = r.nextInt(xLimit.size());
		int posX = xLimit.remove(posXIdx);
		int posYIdx = r.nextInt(yLimit.size());
		int posY = yLimit.remove(posYIdx);
		pos[0] = posX;
		pos[1] = posY;
		return pos;
	}

	public void layoutNeighbors() {
		int measuredWidth = 0;
		removeAllViews();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (neighbors == null || neighbors.size() <= 0) {
            return;
        }
		int midX = width >> 1;
		int midY = height >> 1;
		int size = neighbors.size();
		// Example: width 600, height 800 and three neighbors give xd 150 and yd 200, so x slots 0,
		// 150, 300 and y slots 50, 250, 450.
		int xd = width / (size + 1);
		int yd = height / (size + 1);
		LinkedList<Integer> xLimit = new LinkedList<>(),
		yLimit = new LinkedList<>();
		for (int i = 0; i < size; ++i) {
			xLimit.add(i * xd);
			yLimit.add(i * yd + (yd >> 2));
		}

		LinkedList<RelativeLayout> upLayout = new LinkedList<RelativeLayout>(),
				downLayout = new LinkedList<RelativeLayout>();

		for (int i = 0; i < size; i++) {
			int[] pos = pickPosition(random, xLimit, yLimit, xd);

			RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.header_around_view, this, false);
			CircleImageView head = (CircleImageView) rl.findViewById(R.id.iv_headimage);
			TextView name = (TextView) rl.findViewById(R.id.tv_headname);

			// An empty or non-numeric avatar index falls back to entry 7, the same entry used as
			// placeholder.
			String sindex = neighbors.get(i).avatarIndex;
			if (TextUtils.isEmpty(sindex)) {
				sindex = "7";
			} else if(!TextUtils.isDigitsOnly(sindex)) {
				sindex = "7";
			}
			int index = Integer.valueOf(sindex);

			Glide.with(APP.getInstance()).load(Integer.valueOf(AvatarResources.avatars[index]))
					.placeholder(AvatarResources.avatars[7]).override(100, 100).into(head);
			name.setText(neighbors.get(i).nickname);
			// The neighbor's index is kept on the name so the click handler can look it up; the
			// listener must be set before a head is tapped.
			name.setTag(i);
			rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer position = (Integer) ((TextView) v.findViewById(R.id.tv_headname)).getTag();
					onMyClickListener.onNeighborClick(neighbors.get(position));
				}
			});
			rl.setGravity(Gravity.CENTER);
			rl.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			measuredWidth = rl.getMeasuredWidth();
			pos[2] = measuredWidth;
			// A head ending inside the last step is pulled back left, offset by up to half a step;
			// a head in the zero column moves right by at least a third of a step.
			if (pos[0] + pos[2] > (width - xd)) {
				pos[0] = width - pos[2] - xd + random.nextInt(xd >> 1);
			} else if(pos[0] == 0) {
				pos[0] = Math.max(random.nextInt(xd), xd/3);
			}
			pos[3] = Math.abs(pos[1] - midY);
			rl.setTag(pos);
			// Heads exactly on the middle line join the upper group.
			if (pos[1] > midY) {
				downLayout.add(rl);
			} else {
				upLayout.add(rl);
			}
		}

		placeViews(upLayout, midX, midY, yd);
		placeViews(downLayout, midX, midY, yd);
	}

	public List<LocalPWD> getNeighbors() {
		return neighbors;
	}

	public OnMyClickListener getOnMyClickListener() {
		return onMyClickListener;
	}

	/**
	 * Only records the size; the caller must call layoutNeighbors again for a new size to take
	 * effect.
	 */
	@Override
	public void onGlobalLayout() {
		int w = getWidth();
		int h = getHeight();
		if (this.width != w || this.height != h) {
			this.width = w;
			this.height = h;
		}
	}

	public void setNeighbors(List<LocalPWD> neighbors) {
		this.neighbors = neighbors;
	}

	public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
		this.onMyClickListener = onMyClickListener;
	}
}
