package presenter;

import com.calvetor.ciaowarm.activity.settings.ManifoldsActivity;

/**
 * Built by the manifold list, which makes no request through it (the list comes from the cached
 * gateway and is refreshed by pushes).
 */
public class ManifoldPresenter {
    private final ManifoldsActivity view;

    public ManifoldPresenter(ManifoldsActivity view) {
        this.view = view;
    }
}
