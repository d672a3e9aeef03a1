/*
 * Shows and sends the messages of one Firestore chat, chats/{itemId}, after signing in to Firebase
 * Auth with a custom token taken from the fragment arguments. On first creation it signs in and
 * merges the chat's name and created time into the chat document. Once that write completes,
 * initChat records the user's last-seen time, builds the list and attaches three listeners: the
 * user's own document for the blocked flag, the chat document for the enabled flag, and its
 * messages ordered by date. Both flags go out through ChatStateListener. The instance is retained,
 * so a recreated view rebuilds only the list, and onDestroy removes the listeners.
 */
package app.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.ChatMessage;

import app.adapter.ChatMessageAdapter;

import ei.AppLogger;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends Fragment {

    /**
     * Falls back to "Learner" when the FNAME argument is empty; it is written as uname on each
     * message and as name on the user's document in updateLastSeen.
     */
    private String userName;
    private String itemId;
    private String itemTitle;
    /**
     * Kept so sendMessage can start sign-in again while chatDocument is still null.
     */
    private String chatToken;
    private ChatStateListener chatListener;
    /**
     * Stays null until sign-in succeeds in createChat; sendMessage and updateLastSeen check it
     * before using it.
     */
    private DocumentReference chatDocument;
    /**
     * Each registration stays null until initChat attaches it, and onDestroy removes whichever
     * ones are set.
     */
    private ListenerRegistration messagesRegistration;
    private ListenerRegistration usersRegistration;
    private ListenerRegistration settingsRegistration;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ChatMessageAdapter chatAdapter;

    private ApplicationLevel appConfig;

    /**
     * Fed only by server snapshots; isBlocked stays false and chatEnabled stays true until a
     * server document says otherwise.
     */
    private Boolean isBlocked = false;
    private Boolean chatEnabled = true;

    /**
     * Set by initChat, which runs once. Until then updateLastSeen does nothing.
     */
    private boolean initialized = false;

    /**
     * Receiver for the two flags, set through setChatListener; onBlockedChanged is also sent with
     * the current value each time the list is set up again.
     */
    public interface ChatStateListener {
        void onBlockedChanged(boolean isBlocked);

        void onChatEnabledChanged(boolean chatEnabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A retained instance survives activity recreation, so chatDocument, the adapter, the
        // registrations and initialized carry over and only the view is new.
        setRetainInstance(true);

        Bundle bundle = getArguments();

        itemId = bundle.getString("ITEM_ID");
        itemTitle = bundle.getString("ITEM_TITLE");
        userName = bundle.getString("FNAME");

        if (userName.isEmpty()) {
            userName = "Learner";
        }

        chatToken = bundle.getString("CHAT_TOKEN");

        appConfig = ApplicationLevel.getInstance();

        // A null state means first creation, so sign-in starts. Otherwise the chat is already
        // wired and only the new view's list and the last blocked value are restored;
        // updateLastSeen does nothing if initChat never ran.
        if(savedInstanceState == null) {
            signIn(chatToken);
        } else {
            updateLastSeen();
            setupRecycler();
            notifyBlocked();
        }
    }

    private void signIn(String chatToken) {

        // Merged into chats/{itemId} once sign-in succeeds; created uses the server clock.
        Map<String, Object> data = new HashMap<>();
        data.put("name", itemTitle);
        data.put("created", com.google.firebase.firestore.FieldValue.serverTimestamp());

        // The spinner stays up until initChat, onChatFailed, hideProgress or a failed sign-in
        // hides it. Passing the activity scopes the completion callback to it, and the Task API
        // removes such listeners when the activity stops.
        progressBar.setVisibility(View.VISIBLE);
        FirebaseAuth.getInstance().signInWithCustomToken(chatToken)
                .addOnCompleteListener(getActivity(), task -> createChat(data, task));
    }


    /**
     * Listener callback for the user's document under the chat; an error returns at once and
     * leaves the previous isBlocked in place.
     */
    private void onUserDoc(DocumentSnapshot snapshot, com.google.firebase.firestore.FirebaseFirestoreException e) {

        if (e != null) {
            return;
        }

        // Snapshots with pending writes count as local and are ignored. Only an existing
        // server document updates isBlocked, and a missing field means not blocked.
        String source = snapshot != null && snapshot.getMetadata().hasPendingWrites() ? "Local" : "Server";

        if (source.equalsIgnoreCase("Server") && snapshot.exists()) {

            Map<String, Object> data = snapshot.getData();
            // Every accepted server snapshot re-sends the value to chatListener, even when it has
            // not changed.
            isBlocked = data.containsKey("isBlocked") ? (Boolean) data.get("isBlocked") : Boolean.FALSE;
            notifyBlocked();
        }
    }

    /**
     * Uses the same Local/Server rule as onUserDoc, applied to the chat document itself. A null
     * data map or an absent chatEnabled field means enabled. Any exception thrown inside the try
     * is swallowed.
     */
    private void onChatSettingsDoc(DocumentSnapshot snapshot, com.google.firebase.firestore.FirebaseFirestoreException e) {
        if (e != null) {
            return;
        }


        String source = snapshot != null && snapshot.getMetadata().hasPendingWrites() ? "Local" : "Server";


        try {
            if (source.equalsIgnoreCase("Server") && snapshot.exists()) {

                Map<String, Object> data = snapshot.getData();
                chatEnabled = data != null && data.containsKey("chatEnabled") ? (Boolean) data.get("chatEnabled") : Boolean.TRUE;
                chatListener.onChatEnabledChanged(chatEnabled);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds a fresh adapter and layout manager for the current recyclerView; it is skipped when
     * the fragment is detached or its activity is finishing.
     */
    private void setupRecycler() {
        if (!isAdded() || requireActivity().isFinishing()) {
            return;
        }
        // A view made again (the retained instance's activity was recreated) keeps the messages
        // shown so far, which the running listener does not send again.
        chatAdapter = new ChatMessageAdapter(getContext(), chatAdapter == null ? new ArrayList<>() : chatAdapter.getMessages());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps the newest messages, last in date order, at the bottom of
        // the screen.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(chatAdapter);
    }

    /**
     * This runs on completion of the chat-document write whether it succeeded or failed, so
     * initChat starts even after a failed merge.
     */
    private void onChatCreated(Task<?> task) {
        initChat();
    }

    private void onChatFailed(Exception e) {
        progressBar.setVisibility(View.GONE);
        e.printStackTrace();
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Completion handler for the custom-token sign-in. On success the name/created map is merged
     * into the chat document, which keeps any other fields already there. On failure it prints the
     * error, hides the spinner and shows a localized not-supported toast.
     */
    private void createChat(Map<String, Object> data, Task<?> task) {

        if (task.isSuccessful()) {
            // chatDocument is assigned before the merge completes, so from this point sendMessage
            // writes messages instead of starting sign-in again.
            chatDocument = FirebaseFirestore.getInstance().collection("chats").document(itemId);
            chatDocument.set(data, SetOptions.merge())
                    .addOnCompleteListener(writeTask -> onChatCreated(writeTask))
                    .addOnFailureListener(e -> onChatFailed(e))
                    .addOnCanceledListener(() -> hideProgress());

        } else {
            task.getException().printStackTrace();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), appConfig.getLocalizedString(R.string.chat_not_supported, "chat_not_supported"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The list is not touched on send; new messages reach it through onMessageChanges.
     */
    private static void onMessageSent(DocumentReference reference) {
    }

    private static void onMessageSendFailed(Exception e) {

    }

    private void initChat() {

        // A second sign-in (a send while the first was pending) must not register the listeners
        // again over the first ones.
        if (initialized || !isAdded() || requireActivity().isFinishing()) {
            return;
        }

        // initialized is set before updateLastSeen, which returns early without it. setupRecycler
        // runs before the listeners because their callbacks use chatAdapter.
        progressBar.setVisibility(View.GONE);
        initialized = true;
        updateLastSeen();
        setupRecycler();
        notifyBlocked();
        listenUsers();
        listenChatSettings();
        listenMessages();
    }

    private void notifyBlocked() {
        if (chatListener != null) {
            chatListener.onBlockedChanged(isBlocked);
        }
    }

    private void listenUsers() {
        usersRegistration = chatDocument.collection("users")
                .document(appConfig.getUserId())
                .addSnapshotListener(MetadataChanges.INCLUDE, (snapshot, e) -> {
                    onUserDoc(snapshot, e);
                });
    }

    private void listenChatSettings() {
        settingsRegistration = chatDocument.addSnapshotListener(MetadataChanges.INCLUDE, (snapshot, e) -> {
            onChatSettingsDoc(snapshot, e);
        });
    }

    private void listenMessages() {
        // Messages are read twice, both ordered by date: a one-time get replaces the whole list
        // through submitList, and a live listener applies ADDED and REMOVED changes one at a time.
        Query chatMessages = chatDocument.collection("messages");

        // single get
        chatMessages.orderBy("date").get().addOnSuccessListener(snapshot -> onMessagesSnapshot(snapshot));

        messagesRegistration = chatMessages.orderBy("date").addSnapshotListener((snapshot, e) -> onMessageChanges(snapshot, e));
    }

    /**
     * An empty result leaves the adapter as it is. Each document is mapped to a ChatMessage
     * carrying its Firestore id, which the REMOVED handling matches on.
     */
    private void onMessagesSnapshot(QuerySnapshot snapshot) {

        if (snapshot.isEmpty()) {
            AppLogger.log("ChatFragment", "onSuccess: LIST EMPTY");
            return;
        }

        List<ChatMessage> msgs = new ArrayList<>();
        for (DocumentSnapshot doc : snapshot.getDocuments()) {
            ChatMessage msg = doc.toObject(ChatMessage.class);
            msg.setId(doc.getId());
            msgs.add(msg);
        }

        AppLogger.log("ChatFragment", "onSuccess: " + msgs.size());

        chatAdapter.submitList(msgs);
    }

    /**
     * Only ADDED and REMOVED change the list; MODIFIED falls through the switch and is ignored. An
     * error ends the callback quietly.
     */
    private void onMessageChanges(QuerySnapshot value, com.google.firebase.firestore.FirebaseFirestoreException e) {

        if (e != null)
            return;

        // Snapshots from the cache are skipped.
        if (value.getMetadata().isFromCache()) {
            return;
        }

        for (DocumentChange dc : value.getDocumentChanges()) {
            switch (dc.getType()) {
                case ADDED:

                    ChatMessage msg = dc.getDocument().toObject(ChatMessage.class);
                    msg.setId(dc.getDocument().getId());
                    chatAdapter.addMessage(msg);

                    AppLogger.log("ChatFragment", "ADDED");

                    try {
                        // After an add the count is at least 1, so the target index is the new
                        // last row. Any exception from the scroll is swallowed.
                        recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    } catch (Exception e1) {
                    }

                    break;
                case REMOVED:
                    String docId = dc.getDocument().getId();
                    chatAdapter.getMessages().iterator();

                    ArrayList<ChatMessage> chatMessageList = chatAdapter.getMessages();

                    // A linear search by document id; only the first match is removed, and null
                    // entries are skipped.
                    for (int i = 0; i < chatMessageList.size(); i++) {
                        ChatMessage chatMessage = chatMessageList.get(i);

                        if (chatMessage != null && chatMessage.getId().equals(docId)) {
                            chatAdapter.removeAt(i);
                            break;
                        }
                    }

                    try {
                        // If the removal emptied the list, the target index is -1; any exception
                        // from the scroll is swallowed.
                        recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    } catch (Exception e1) {
                    }

                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // recyclerView and progressBar are bound here, before onActivityCreated uses them, and
        // bound again for each new view of the retained instance.
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        recyclerView = view.findViewById(R.id.chat_message_recycler_view);
        progressBar = view.findViewById(R.id.chat_progress_bar);

        return view;
    }

    /**
     * Nothing is sent while blocked. With no chat document yet, this only starts sign-in again and
     * the text is dropped. An empty string is ignored.
     */
    public void sendMessage(String text) {

        AppLogger.log("ChatFragment", text);

        if (isBlocked) {
            return;
        }

        if (chatDocument == null) {
            signIn(chatToken);
            return;
        }

        if (!text.equals("")) {

            // Every occurrence of the platform line separator is removed, so "a\nb" is stored as
            // "ab" where that separator is "\n".
            String newText = text.replaceAll(System.getProperty("line.separator"), "");

            CollectionReference chatMessages = chatDocument.collection("messages");

            Map<String, Object> data = new HashMap<>();
            // date holds the server timestamp, the field both message queries order by.
            data.put("date", com.google.firebase.firestore.FieldValue.serverTimestamp());
            data.put("txt", newText);
            data.put("uname", userName);
            data.put("uid", appConfig.getUserId());

            chatMessages.add(data)
                    .addOnSuccessListener(reference -> onMessageSent(reference))
                    .addOnFailureListener(e -> onMessageSendFailed(e));
        }
    }

    /**
     * With a retained instance this runs when the fragment is finally destroyed, not on each
     * recreation of the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (messagesRegistration != null) {
            messagesRegistration.remove();
        }

        if (usersRegistration != null) {
            usersRegistration.remove();
        }

        if (settingsRegistration != null) {
            settingsRegistration.remove();
        }
    }

    /**
     * notifyBlocked skips the call while no listener is set.
     */
    public void setChatListener(ChatStateListener chatListener) {
        this.chatListener = chatListener;
    }

    /**
     * Merges the user's name and a server lastSeenTime into the same user document that
     * listenUsers watches; the merge keeps the isBlocked field. Public, and does nothing until the
     * chat has been set up.
     */
    public void updateLastSeen() {

        if (chatDocument == null) {
            return;
        }

        if (!initialized) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("name", userName);
        data.put("lastSeenTime", com.google.firebase.firestore.FieldValue.serverTimestamp());
        chatDocument.collection("users")
                .document(ApplicationLevel.getInstance().getUserId())
                .set(data, SetOptions.merge());
    }

}
