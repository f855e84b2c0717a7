/*
 * Persists AlarmBean records through a FinalDb created with the name "alarm"; each method forwards
 * a single call to that database.
 */
package com.norlemex.dictor.app.activity.alarm;

import android.content.Context;

import com.norlemex.afinal.FinalDb;

import java.util.List;

public class AlarmDao {
	private Context context;

	private FinalDb db;

	public AlarmDao(Context _context) {
		this.context = _context;
		this.db = FinalDb.create(context, "alarm");
	}

	/**
	 * 保存
	 */
	public void insert(AlarmBean alarm) {
		// A failed save is printed and not rethrown, while delete and the finders let exceptions
		// reach the caller.
		try {
			db.save(alarm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除
	 */
	public void delete(AlarmBean alarm) {
		db.delete(alarm);
	}

	/**
	 * 查找
	 */
	public List<AlarmBean> find() {
		return db.findAll(AlarmBean.class);
	}

	/**
	 * 查找
	 */
	public AlarmBean findById(int id) {
		return db.findById(id, AlarmBean.class);
	}

}
