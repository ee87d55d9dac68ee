/*
 * Drives a floating overlay view that copies a target view's picture and size and then follows
 * touch input or animates between targets. moveTo prepares the overlay over a target;
 * updatePosition moves it with the finger; animateTo slides it onto another target. Position is
 * kept as a center point (animX, animY) plus offsetX/offsetY and an animated delta (animDeltaX,
 * animDeltaY); applyPosition turns that sum into the view's top-left corner. ObjectAnimator drives
 * the setters of this object by property name, so those names must match its setter methods.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ViewTransitionHelper {

   /**
    * The overlay itself; reset in the constructor leaves it hidden until moveTo shows it.
    */
   public View view;

   public View targetView;

   /**
    * Current overlay center before offsets and delta are added.
    */
   public float animX;
   public float animY;

   /**
    * Center of the current target view, where the overlay rests on an untracked axis.
    */
   public float targetCenterX;
   public float targetCenterY;

   public float offsetX;
   public float offsetY;

   /**
    * Constant gap between finger and overlay center while dragging, set by moveTo.
    */
   public float dragOffsetX;
   public float dragOffsetY;

   /**
    * Extra displacement that moveTo animates down to zero.
    */
   public float animDeltaX;
   public float animDeltaY;

   public boolean animateOnShow = true;
   /**
    * When an axis is not tracked, updatePosition pins the overlay to the target center on that
    * axis and applyPosition leaves it alone.
    */
   public boolean trackX = true;
   public boolean trackY = true;

   public ViewTransitionHelper(Context context) {
      view = new View(context);
      reset();
   }

   /**
    * Empty hook called by moveTo once the overlay has its picture and size, before positions are
    * computed.
    */
   public void onPrepare(View view) {
   }

   /**
    * Empty hook called by animateTo before the new position is computed.
    */
   public void onPrepareOverlay(View view) {
   }

   public void copyBackground(View src, View dst) {
      // src must already be laid out: Bitmap.createBitmap rejects a zero width or height.
      Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      src.draw(canvas);
      dst.setBackground(new BitmapDrawable(src.getResources(), bitmap));
   }

   public void matchSize(View src, View dst) {
      dst.setLayoutParams(new FrameLayout.LayoutParams(src.getMeasuredWidth(), src.getMeasuredHeight()));
      // Measuring at once makes getMeasuredWidth and getMeasuredHeight valid for the position math
      // in moveTo, before any layout pass.
      dst.measure(View.MeasureSpec.makeMeasureSpec(src.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(src.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
   }

   public final void applyPosition() {
      // Subtracting half the measured size turns a center into the left edge: with a 200 center
      // and width 40, setX gets 180.
      if (trackX) view.setX(animX + offsetX + animDeltaX - view.getMeasuredWidth() / 2f);
      if (trackY) view.setY(animY + offsetY + animDeltaY - view.getMeasuredHeight() / 2f);
      view.invalidate();
   }

   public float getAnimX() {
      return animX;
   }

   public void updatePosition(float touchX, float touchY) {
      if (trackX) {
         animX = touchX + dragOffsetX;
      } else {
         animX = targetCenterX;
         view.setX(targetCenterX - view.getMeasuredWidth() / 2f);
      }
      if (trackY) {
         animY = touchY + dragOffsetY;
      } else {
         animY = targetCenterY;
         view.setY(targetCenterY - view.getMeasuredHeight() / 2f);
      }
      applyPosition();
   }

   public void setAnimDeltaX(float v) {
      this.animDeltaX = v;
      applyPosition();
   }

   public final void show() {
      view.setVisibility(View.VISIBLE);
   }

   public void reset() {
      view.setVisibility(View.GONE);
      targetView = null;
   }

   public float getAnimY() {
      return animY;
   }

   public void animateTo(View newTarget, AnimatorListenerAdapter listener) {
      onPrepareOverlay(view);
      // This comes out as the target's center for any overlay width: x 100, target width 40 and
      // overlay width 60 give 100 - 10 + 30 = 120.
      float newCenterX = newTarget.getX() - (view.getMeasuredWidth() - newTarget.getMeasuredWidth()) / 2f + view.getMeasuredWidth() / 2f;
      float newCenterY = newTarget.getY() - (view.getMeasuredHeight() - newTarget.getMeasuredHeight()) / 2f + view.getMeasuredHeight() / 2f;
      // Animates the center from where it is now to the new target over 250 ms; the listener is
      // told when it ends.
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
            PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), animX, newCenterX),
            PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), animY, newCenterY)
      );
      animator.setInterpolator(new DecelerateInterpolator());
      animator.setDuration(250);
      animator.addListener(listener);
      animator.start();
   }

   public void setTrackX(boolean value) {
      this.trackX = value;
   }

   public View getView() {
      return view;
   }

   public boolean isTrackY() {
      return trackY;
   }

   public void setTrackY(boolean value) {
      this.trackY = value;
   }

   public boolean isAnimateOnShow() {
      return animateOnShow;
   }

   public void setAnimateOnShow(boolean value) {
      this.animateOnShow = value;
   }

   public void setAnimDeltaY(float v) {
      this.animDeltaY = v;
      applyPosition();
   }

   public boolean isTrackX() {
      return trackX;
   }

   public void moveTo(View newTarget, float touchX, float touchY) {
      show();
      this.targetView = newTarget;
      // Copying and sizing must come first because the center math below reads the overlay's
      // measured size.
      copyBackground(newTarget, view);
      matchSize(newTarget, view);
      onPrepare(view);

      targetCenterX = newTarget.getX() - (view.getMeasuredWidth() - newTarget.getMeasuredWidth()) / 2f + view.getMeasuredWidth() / 2f;
      targetCenterY = newTarget.getY() - (view.getMeasuredHeight() - newTarget.getMeasuredHeight()) / 2f + view.getMeasuredHeight() / 2f;

      // With animateOnShow, the delta starts at target minus touch, so the overlay first sits on
      // the target and slides to the finger as the delta runs to zero: target center 120 and touch
      // 200 start the delta at -80. Otherwise the drag offset keeps the overlay on the target and
      // it moves with the finger while keeping that gap.
      if (animateOnShow) {
         dragOffsetX = 0f;
         dragOffsetY = 0f;
         updatePosition(touchX, touchY);
         setAnimDeltaX(targetCenterX - touchX);
         setAnimDeltaY(targetCenterY - touchY);
         ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
               PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), animDeltaX, 0f),
               PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), animDeltaY, 0f)
         );
         animator.setInterpolator(new DecelerateInterpolator());
         animator.setDuration(250);
         animator.start();
      } else {
         dragOffsetX = targetCenterX - touchX;
         dragOffsetY = targetCenterY - touchY;
         updatePosition(touchX, touchY);
      }
   }
}
