package platform;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;

import platform.PlatformServer.Reply;

/**
 * The server stand-in's live chat path: a signed-in user gets a custom token for an item's chat,
 * minted through the Firebase Auth stand-in, which then accepts it for sign-in.
 */
final class LiveChatRoutes {

    static void register(PlatformServer s) {
        s.route("GET", "chats/{itemId}/token", true, r -> {
            JsonObject body = new JsonObject();
            body.addProperty("token", FirebaseAuth.createCustomToken(r.user.get("id").getAsString()));
            return Reply.json(body);
        });
    }
}
