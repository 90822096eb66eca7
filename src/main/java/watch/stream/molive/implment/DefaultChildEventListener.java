/*
 * Empty defaults for all five child events, so a subclass overrides only those it needs, such as
 * onChildAdded.
 */
package watch.stream.molive.implment;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * A child listener that does nothing; callers override what they need.
 */
public class DefaultChildEventListener implements ChildEventListener {
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
    }

    /**
     * Left empty, so a cancelled or refused listen passes silently unless a subclass overrides
     * this.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
