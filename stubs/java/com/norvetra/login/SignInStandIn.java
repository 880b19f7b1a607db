package com.norvetra.login;

import android.content.Context;

import com.norvetra.base.model.UserInfo;
import com.norvetra.login.database.LoginCache;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the sign-in service, which can't be had here: it signs in the user of the chat
 * server stand-in's users file (Key, UserId, UserName, Group, ChatStyle a line) that has the given
 * key, by storing it in LoginCache as the newest login.
 */
public class SignInStandIn {

	public static UserInfo signIn(Context context, String usersFile, String key) throws IOException {
		for (String line : Files.readAllLines(Paths.get(usersFile), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (fields.length > 2 && fields[0].equals(key)) {
				UserInfo user = new UserInfo();
				user.setKey(key);
				user.setUserId(fields[1]);
				user.setUserName(fields[2]);
				user.setNickName(fields[2]);
				user.setPassword("signed-in");
				LoginCache cache = new LoginCache(context);
				cache.saveLoginUser(user);
				cache.close();
				return user;
			}
		}
		throw new IOException("no user with key " + key + " in " + usersFile);
	}
}
