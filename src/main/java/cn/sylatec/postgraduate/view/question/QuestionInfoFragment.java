/*
 * Base page that shows one question inside QuestionActivity's pager and can export it as a share
 * image. onCreateView applies the day or night theme, inflates the layout and builds a
 * QuestionPresenter from the fragment arguments; subclasses then create the adapter in
 * onViewCreated. While started it listens on EventBus, and only the page the user sees reacts.
 * FeedSource draws the question text with a scaled watermark into a PNG, writes it to
 * SHARE_IMAGE_PATH and opens ShareDialogFragment with its path. ShareSource redraws the list and
 * scrolls to the answer when the answer is shown.
 */
package cn.sylatec.postgraduate.view.question;

import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.databinding.QuestionInfoBinding;
import cn.sylatec.postgraduate.presenter.questionpage.QuestionPresenter;
import cn.sylatec.postgraduate.util.DimenUtils;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.model.FeedSource;
import cn.sylatec.postgraduate.util.model.ShareSource;
import cn.sylatec.postgraduate.view.fragment.dialog.ShareDialogFragment;
import cn.sylatec.postgraduate.view.question.adapter.QuestionInfoAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class QuestionInfoFragment extends Fragment {
    /**
     * One fixed path shared by all pages. shareImage writes it anew for its page, and onDestroy
     * deletes it.
     */
    public static final String SHARE_IMAGE_PATH = MyApplication.getCachePath() + "share.png";


    protected QuestionInfoBinding binding;
    protected QuestionPresenter state;
    /**
     * Null until a subclass's onViewCreated sets it, and it stays null when there is no question.
     */
    protected QuestionInfoAdapter adapter;

    /**
     * Built once per fragment by buildShareBitmap and reused by later shares until onDestroy
     * recycles it.
     */
    private Bitmap shareBitmap;
    /**
     * Set as a side effect of buildShareBitmap and drawn under the text.
     */
    private Bitmap watermarkBitmap;

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme must be in place before inflation for the layout to use it.
        if (MyApplication.appConfigCache.isNightMode()) {
            getActivity().setTheme(R.style.theme_question_night);
        } else {
            getActivity().setTheme(R.style.theme_question_day);
        }
        View contentView = inflater.inflate(R.layout.question_info, container, false);
        binding = DataBindingUtil.bind(contentView);
        state = new QuestionPresenter(getActivity(), getArguments());
        binding.setQuestion(state);
        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onShareEvent(FeedSource s) {
        if (getUserVisibleHint()) {
            shareImage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onAnswerEvent(ShareSource s) {
        if (getUserVisibleHint()) {
            adapter.notifyDataSetChanged();
            // Scrolling is posted 100 ms after the redraw requested above, to bring the answer at
            // the bottom into view.
            if (state.answerShown.get()) {
                // 手动将答案滑动到可见
                binding.scrollView.postDelayed(new Runnable() {
                    @Override public void run() {
                        binding.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
            }
        }
    }

    /**
     * The bitmap is rebuilt when either bitmap is missing. A file another page left at
     * SHARE_IMAGE_PATH is replaced.
     */
    public void shareImage() {
        if (shareBitmap == null || watermarkBitmap == null)
            shareBitmap = buildShareBitmap();
        // saveBitmap returns an existing file unchanged, so deleting it first makes saveBitmap
        // write this page's image.
        new File(SHARE_IMAGE_PATH).delete();
        showShareDialog(saveBitmap(shareBitmap));
    }

    /**
     * 构建分享内容和水印
     * @return bitmap
     */
    private Bitmap buildShareBitmap() {
        // The image is as wide as the screen in pixels; density turns the text size and the
        // watermark scale into pixels.
        final int bitmapWidth = getResources().getDisplayMetrics().widthPixels;
        final float scaleDensity = getResources().getDisplayMetrics().density;

        StringBuilder content = new StringBuilder();

        // 构建题干
        if (state.question.bodyList.size() > 0 && !TextUtils.isEmpty(state.question.title.toString())) {
            // The title appears only when there are sub-questions and the title is not empty. A
            // title ending in a newline gets one more and any other title gets two, so one blank
            // line always follows.
            content.append(state.question.title);
            if (state.question.title.toString().endsWith("\n")) {
                content.append("\n");
            } else {
                content.append("\n\n");
            }
        }
        if (state.isMultipleChoice.get()) {
            // 多选题提示信息
            content.append(getString(R.string.share_image_multi_answer_tips)).append("\n\n");
        }
        // 构建题目（小题）
        int bodySize = state.question.bodyList.size();
        // Each sub-question adds its HTML ask title as styled text, then its options one per line.
        for (int i = 0; i < bodySize; i++) {
            QuestionBody body = state.question.bodyList.get(i);
            content.append(Html.fromHtml(body.askTitle.toString())).append("\n");
            List<String> options = MiscUtils.splitNonBlankLines(body.options.toString());
            for (int j = 0, optionSize = options.size(); j < optionSize; j++) {
                content.append(options.get(j));
                // A newline follows every option except the last one of the last sub-question, so
                // the text has no trailing break; with two sub-questions of three options each,
                // only the sixth option lacks one.
                if (i < bodySize - 1 || j < optionSize - 1) content.append("\n");
            }
            // An extra newline leaves a blank line between sub-questions.
            if (i < bodySize - 1) content.append("\n");
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(android.R.color.black));
        textPaint.setTextSize(DimenUtils.multiplyRound(15.0f, 1.0f) * scaleDensity);

        // Taking 80 px off the width leaves a 40 px margin on each side, matching the translate
        // below; each line gets 14 px of extra spacing.
        StaticLayout staticLayout = new StaticLayout(content,
                textPaint, bitmapWidth - 80,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 14.0F, true);
        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.postgraduate2);
        Matrix matrix = new Matrix();
        // Shrinks the watermark by the density; for example, 300 px wide at density 3.0 becomes
        // 100 px.
        matrix.postScale(1.0f/scaleDensity, 1.0f/scaleDensity);
        watermarkBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, false);

        // The height is the text plus the watermark plus 40 px margins at top and bottom.
        int bitmapHeight = staticLayout.getHeight() + watermarkBitmap.getHeight() + 80;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.white));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        canvas.translate(40.0F, 40.0F);
        staticLayout.draw(canvas);
        // The watermark is drawn right under the text, shifted by the same 40 px translation.
        canvas.drawBitmap(watermarkBitmap, 0f, (float)(staticLayout.getHeight()), null);
        tempBitmap.recycle();
        return bitmap;
    }

    private String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) return "";
        String imagePath = "";
        String dirPath = MyApplication.getCachePath();
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File mFile = new File(dirPath + "share.png");
        // An existing file is returned as is, without writing this bitmap.
        if (mFile.exists()) {
            imagePath = mFile.getAbsolutePath();
        } else {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(mFile);
                boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                if (saved) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write returns an empty path, which is still passed to the dialog.
                return "";
            }
            imagePath = mFile.getAbsolutePath();
        }
        return imagePath;
    }

    private void showShareDialog(String imagePath) {
        ShareDialogFragment dialog = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", imagePath);
        bundle.putInt("type", 4);
        dialog.setArguments(bundle);
        dialog.show(getActivity()
                .getSupportFragmentManager()
                .beginTransaction(), "ShareDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
        }
        if(state != null){
            state.release();
        }
        File mFile = new File(SHARE_IMAGE_PATH);
        if (mFile.exists()) {
            mFile.delete();
        }
    }

}
