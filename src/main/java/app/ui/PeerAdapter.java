package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.fenterix.remotecamera.Fragments.BaseTabFragment;
import com.fenterix.remotecamera.R;

import app.callback.OnConnectClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the device list: one card (item_peer) per nearby phone, with the phone's name and a
 * connect button that reports to the listener. Changing the items does not refresh the pager;
 * the caller does that (notifyDataSetChanged, or setAdapter again when cards must go).
 */
public class PeerAdapter extends PagerAdapter {
    private List<PeerItem> items = new ArrayList<>();
    /**
     * Holds only the cards currently instantiated, which are the ones fadeOutCards reaches.
     */
    private List<View> cards = new ArrayList<>();
    private OnConnectClickListener listener;

    /**
     * The cards are plain views, so the fragment manager of the screen is not needed for them.
     */
    public PeerAdapter(OnConnectClickListener listener, FragmentManager fragmentManager) {
        this.listener = listener;
    }

    public List<PeerItem> getItems() {
        return items;
    }

    public void setItems(List<PeerItem> items) {
        // The given list itself is kept, so addItem and getItems work on the caller's list.
        this.items = items;
    }

    public void addItem(PeerItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the card view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final PeerItem item = items.get(position);
        View card = LayoutInflater.from(container.getContext()).inflate(R.layout.item_peer, container, false);
        // "##" only marks the phones running this app; it is not part of the name shown
        ((TextView) card.findViewById(R.id.tv_peer_name)).setText(item.getTitle().replace("##", ""));
        final SubmitProcessButton connectButton = card.findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConnectClick(item, connectButton);
            }
        });
        container.addView(card);
        // Tracked so that fadeOutCards can reach it. destroyItem drops it again.
        cards.add(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Keeps cards in step with the views the pager holds.
        cards.remove(object);
    }

    /**
     * Fades every card out over 200 ms. The device list passes no listener: it goes on by itself
     * once its own fades are over.
     */
    public void fadeOutCards(BaseTabFragment.OnFinishedListener finishedListener) {
        for (View card : cards) {
            // Only alpha changes. The cards keep their place and their click listeners.
            card.animate().alpha(0f).setDuration(200);
        }
    }
}
