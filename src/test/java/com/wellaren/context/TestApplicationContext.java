/*
 * SoLoader goes into test mode before the parent's onCreate calls Fresco.initialize. Fresco is
 * then shut down and started again with buffer memory chunks and native code disabled, replacing
 * the parent's setup.
 */
package com.wellaren.context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric hosts it: the JVM has no Android native libraries, so Fresco runs without them.
 */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
		Fresco.shutDown();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true).build());
	}
}
