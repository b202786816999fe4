package cn.sylatec.library.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.sylatec.library.StandIns;
import cn.sylatec.library.feedback.model.FeedbackDetail;
import cn.sylatec.library.feedback.model.FeedbackResult;
import cn.sylatec.library.feedback.network.FeedbackRepository;
import cn.sylatec.library.feedback.util.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscriber;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRepositoryTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIns.start(context);
        FeedbackStore.setUserId("token-1");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void sentMessagesComeBackInTheDetail() throws Exception {
        FeedbackResult text = await(s -> FeedbackRepository.submit(context,
                RequestParams.buildFeedbackParams("", "第5题答案有误", "", "", "", 1, ""), s));
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        File file = File.createTempFile("feedback", ".jpg");
        Files.write(file.toPath(), picture);
        FeedbackResult withPic = await(s -> FeedbackRepository.submitWithPic(context,
                RequestParams.buildFeedbackParams("", "", "", "", String.valueOf(text.getSessionId()), 2, file.getPath()), s));
        FeedbackDetail detail = await(s -> FeedbackRepository.loadDetail(context, "", String.valueOf(withPic.getSessionId()), s));

        assertTrue(detail.isSuccess());
        List<FeedbackDetail.DataBean> data = detail.getData();
        assertEquals(2, data.size());
        assertEquals("第5题答案有误", data.get(0).getContent());
        assertEquals(1, data.get(0).getFrom());
        assertEquals(2, data.get(1).getType());
        assertEquals(withPic.getContent(), data.get(1).getContent());
        try (InputStream in = new URL(data.get(1).getContent()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            assertArrayEquals(picture, out.toByteArray());
        }
    }

    /** Runs the call and waits for what its subscriber hears. */
    private static <T> T await(Consumer<Subscriber<T>> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        call.accept(new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
            }

            @Override
            public void onNext(T t) {
                result.set(t);
            }
        });
        StandIns.await(() -> result.get() != null || error.get() != null);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return result.get();
    }
}
