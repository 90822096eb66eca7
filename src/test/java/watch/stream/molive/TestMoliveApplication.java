/*
 * Overrides only onCreate and puts its one extra call ahead of the inherited start-up, so
 * everything that start-up initialises already sees it.
 */
package watch.stream.molive;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in place of MoliveApplication: SoLoader cannot load native code under
 * Robolectric, so it is put in test mode before Fresco starts.
 */
public class TestMoliveApplication extends MoliveApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
