/*
 * A plain serializable holder of one user's fields, each a string stored and returned exactly as
 * given with no checks; since String is serializable, the whole object can be written with Java
 * serialization as it stands.
 */
package com.dalmeto.wenyi.model;

import java.io.Serializable;

/** The user of the app, as the passport service reports and the app stores it. */
public class WenyiUser implements Serializable {

	/**
	 * Fixed at 1, so Java serialization still reads objects written earlier after compatible
	 * changes to this class; changing it makes those stored objects fail to read with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String _flag;
	private String _message;
	private String _userguid;
	private String _nickname;
	private String _uimage30;
	private String _uimage50;
	private String _uimage180;
	private String _password;
	/**
	 * _score, _level, _msgcount and _level_core are held as text, so a caller wanting numbers must
	 * parse them and handle null or non-numeric values.
	 */
	private String _score;
	private String _level;
	private String _msgcount;
	private String _level_core;
	private String _login_type;
	private String _email;

	public String get_flag() {
		return _flag;
	}

	public void set_flag(String _flag) {
		this._flag = _flag;
	}

	public String get_message() {
		return _message;
	}

	public void set_message(String _message) {
		this._message = _message;
	}

	public String get_userguid() {
		return _userguid;
	}

	public void set_userguid(String _userguid) {
		this._userguid = _userguid;
	}

	public String get_nickname() {
		return _nickname;
	}

	public void set_nickname(String _nickname) {
		this._nickname = _nickname;
	}

	/**
	 * The three _uimage fields are independent; setting one does not fill the others.
	 */
	public String get_uimage30() {
		return _uimage30;
	}

	public void set_uimage30(String _uimage30) {
		this._uimage30 = _uimage30;
	}

	public String get_uimage50() {
		return _uimage50;
	}

	public void set_uimage50(String _uimage50) {
		this._uimage50 = _uimage50;
	}

	public String get_uimage180() {
		return _uimage180;
	}

	public void set_uimage180(String _uimage180) {
		this._uimage180 = _uimage180;
	}

	public String get_password() {
		return _password;
	}

	public void set_password(String _password) {
		this._password = _password;
	}

	public String get_score() {
		return _score;
	}

	public void set_score(String _score) {
		this._score = _score;
	}

	public String get_level() {
		return _level;
	}

	public void set_level(String _level) {
		this._level = _level;
	}

	public String get_msgcount() {
		return _msgcount;
	}

	public void set_msgcount(String _msgcount) {
		this._msgcount = _msgcount;
	}

	public String get_level_core() {
		return _level_core;
	}

	public void set_level_core(String _level_core) {
		this._level_core = _level_core;
	}

	public String get_login_type() {
		return _login_type;
	}

	public void set_login_type(String _login_type) {
		this._login_type = _login_type;
	}

	public String get_email() {
		return _email;
	}

	public void set_email(String _email) {
		this._email = _email;
	}
}
