// Stand-in for Firebase instance id (not served here): one token per install, made at first use
// and kept in the app's private files, as the real one keeps it.
package com.google.firebase.iid;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            File file = new File(context.getFilesDir(), "instance_id_token");
            if (file.exists()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            // This stub makes and returns the token in the same call. The real getToken may return
            // null while it fetches the token from the server, and its token is not a UUID.
            String token = UUID.randomUUID().toString().replace("-", "");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(token.getBytes(StandardCharsets.UTF_8));
            }
            return token;
        } catch (ReflectiveOperationException | IOException e) {
            return null;
        }
    }
}
