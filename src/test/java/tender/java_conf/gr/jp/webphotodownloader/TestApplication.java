package tender.java_conf.gr.jp.webphotodownloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;

/**
 * The app under Robolectric: what a device gives Fresco and Robolectric lacks is set up here.
 * SoLoader runs in test mode (Robolectric leaves nativeLibraryDir null), memory chunks live in Java
 * buffers and images are transcoded in Java (the native libraries cannot load), and images are
 * decoded with BitmapFactory.decodeStream (Robolectric's BitmapFactory ignores inBitmap, which
 * Fresco's own decoder needs). Robolectric resets the platform's statics for each test but not a
 * library's, so the LocalBroadcastManager of an earlier test, with its receivers, is dropped as a
 * new process would.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setImageDecoder(new ImageDecoder() {
                    @Override
                    public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo, ImageDecodeOptions options) {
                        Bitmap bitmap = BitmapFactory.decodeStream(encodedImage.getInputStream());
                        if (bitmap == null) {
                            throw new IllegalArgumentException("not an image");
                        }
                        return new CloseableStaticBitmap(bitmap, SimpleBitmapReleaser.getInstance(), qualityInfo, encodedImage.getRotationAngle());
                    }
                })
                .build());
    }
}
