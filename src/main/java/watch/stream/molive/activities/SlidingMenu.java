/*
 * A fragment that draws the signed-in user's header and forwards row taps to its host activity by
 * view id. The host must implement OnClickSlidingMenuListener. It may pass the user before or
 * after the views are inflated, since setData stores it and onCreateView replays it.
 */
package watch.stream.molive.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import watch.stream.molive.Model.UserModel;
import watch.stream.molive.R;
import watch.stream.molive.widget.ImageDraweeView;

/**
 * The side menu of the home screen: the user's avatar, name and diamonds, and the rows whose
 * taps go to the host.
 */
public class SlidingMenu extends Fragment implements View.OnClickListener {

    public interface OnClickSlidingMenuListener {
        void onClickSlidingMenu(int idView);
    }

    /**
     * Each id must exist in fragment_sliding_menu, because its click listener is set without a
     * null check.
     */
    private static final int[] ROWS = {R.id.menu_log_out, R.id.menu_feedback, R.id.menu_privacy_policy,
            R.id.menu_user_agreement, R.id.menu_about};
    private OnClickSlidingMenuListener listener;
    private UserModel user;
    private View root;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host does not implement the listener.
        listener = (OnClickSlidingMenuListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
        for (int id : ROWS) {
            root.findViewById(id).setOnClickListener(this);
        }
        setData(user);
        return root;
    }

    @Override
    public void onClick(View v) {
        listener.onClickSlidingMenu(v.getId());
    }

    /**
     * May come before the views exist; they show the user once they do.
     */
    public void setData(UserModel user) {
        this.user = user;
        // A null user is stored but leaves the header as it was; the views are filled only when
        // both they and a user exist.
        if (root != null && user != null) {
            ((ImageDraweeView) root.findViewById(R.id.iv_avatar)).setImageUrl(user.getAvatar());
            ((TextView) root.findViewById(R.id.tv_name)).setText(user.getNickname());
            ((TextView) root.findViewById(R.id.tv_diamonds)).setText(String.valueOf(user.getDiamond()));
        }
    }
}
