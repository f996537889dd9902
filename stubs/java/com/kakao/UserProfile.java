// Stand-in for the Kakao Android SDK 1.0's UserProfile: a Kakao account's id, nickname and
// thumbnail; the cache is the process's memory.
package com.kakao;

public class UserProfile {

    private static UserProfile cached;

    private final long id;
    private final String nickname;
    private final String thumbnailImagePath;

    UserProfile(long id, String nickname, String thumbnailImagePath) {
        this.id = id;
        this.nickname = nickname;
        this.thumbnailImagePath = thumbnailImagePath;
    }

    /** the profile saved last, or null */
    public static synchronized UserProfile loadFromCache() {
        return cached;
    }

    public void saveUserToCache() {
        synchronized (UserProfile.class) {
            cached = this;
        }
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", nickname='" + nickname + "', thumbnailImagePath='" + thumbnailImagePath + "'}";
    }
}
