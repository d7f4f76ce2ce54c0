/*
 * Maps entity classes to SQLite tables by reflection: @Table on the class names the table, @Column
 * on a field names its column, and @Id marks the key. Writes copy the declared fields into
 * ContentValues, and reads turn each cursor row back into a new instance through convertToBean.
 * Only String, long, int, float and double fields are carried across; fields of other types are
 * skipped. The database handle stays null until open() fetches it from the DatabaseHelper chosen
 * for the current user id, so open() must come before any other call.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.exception.DBException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseAdapter<T extends BaseEntity> {

	/**
	 * Set by open(); subclasses also run their own SQL on this handle directly.
	 */
	protected SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	protected final Context mCtx;

	public BaseAdapter(Context ctx) {
		mCtx = ctx;
		// The helper is picked once, using the user id read at construction, and this field is
		// never reassigned afterwards.
		mDbHelper = DatabaseHelper.getInstance(ctx,SysInfo.getUserid());
	}

	/**
	 * 打开数据库
	 * 
	 * @return this
	 * @throws SQLException
	 */
	public BaseAdapter open() throws SQLException {
		mDb = mDbHelper.open();
		return this;
	}

	public void close() {
	}

	/**
	 * 插入一条记录，自增主键和空值字段不写入
	 * 
	 * @param baseEntity
	 * @return rowId or -1 if failed
	 */
	public long insert(BaseEntity baseEntity) {
		Table tbClz = baseEntity.getClass().getAnnotation(Table.class);
		// An entity class without @Table cannot be stored; it fails with DBException before any
		// SQL runs.
		if (tbClz == null) {
			throw new DBException("Table name not defined");
		} 
		String tbName = tbClz.name();
		ContentValues initialValues = new ContentValues();
		try {
			// getDeclaredFields sees only fields declared in the entity class itself, not in
			// BaseEntity or other superclasses, so only those columns are written.
			Field[] declaredFields = baseEntity.getClass().getDeclaredFields();
			for (Field field : declaredFields) {
				field.setAccessible(true);
				Column columnAno = field.getAnnotation(Column.class);
				Id idAno = field.getAnnotation(Id.class);
				// An auto-increment key is left out so that SQLite assigns it; a key without
				// autoIncrement is written like any other column.
				if (idAno != null && idAno.autoIncrement()) {
					continue;
				}
				if (columnAno != null) {
					Class fclz = field.getType();
					Object fValue = field.get(baseEntity);
					// Field.get boxes primitive fields, so they are never null. This skip
					// therefore only affects String fields, which are left out of the insert when
					// unset.
					if (fValue == null) {
						continue;
					}
					if (fclz == String.class) {
						initialValues.put(columnAno.name(), (String) fValue);
					} else if (fclz == long.class) {
						initialValues.put(columnAno.name(), (Long) fValue);
					} else if (fclz == int.class) {
						initialValues.put(columnAno.name(), (Integer) fValue);
					} else if (fclz == float.class) {
						initialValues.put(columnAno.name(), (Float) fValue);

					} else if (fclz == double.class) {
						initialValues.put(columnAno.name(), (Double) fValue);
					}
				}
			}
			// Returns the new row id, or -1 when SQLite rejects the row; SQLiteDatabase.insert
			// reports that failure instead of throwing.
			return  mDb.insert(tbName, null, initialValues);
		} catch (IllegalArgumentException e) {
			throw new DBException("Error When Insert", e);
		} catch (IllegalAccessException e) {
			throw new DBException("Error When Insert", e);
		}
	}

	/**
	 * 保存或者更新数据库
	 * @param baseEntity
	 */
  public void saveOrUpdate(BaseEntity baseEntity) {
	   this.saveOrUpdate(baseEntity, false);
  }
  
  public void saveOrUpdate(List<BaseEntity> entityList,boolean updateInSimple) {
	  for (BaseEntity baseEntity : entityList) {
		  this.saveOrUpdate(baseEntity, updateInSimple);
	  }
  }

  public void saveOrUpdate(BaseEntity baseEntity,boolean updateInSimple) {
		Table tbClz = baseEntity.getClass().getAnnotation(Table.class);
		if (tbClz == null) {
			throw new DBException("Table name not defined");
		}
		String tbName = tbClz.name();
		String idCol = "";
		Object idValue = null;
		Cursor mCursor = null;
		try {
			Field[] declaredFields = baseEntity.getClass().getDeclaredFields();
			for (Field field : declaredFields) {
				field.setAccessible(true);
				Column columnAno = field.getAnnotation(Column.class);
				Id idAno = field.getAnnotation(Id.class);
				// The first declared field carrying both @Column and @Id supplies the key. Its
				// value is turned into a string for the lookup, e.g. an id of 42 queries idCol =
				// "42".
				if (columnAno != null && idAno != null) {
					idCol = columnAno.name();
					idValue = field.get(baseEntity);
					break;
				}
			}
			mCursor = mDb.query(tbName, new String[] { idCol },
					idCol + "=?", new String[] { String.valueOf(idValue) },
					null, null, null);
			// No row with that key means an insert; otherwise the row is updated by key. The row
			// id or count returned by either call is dropped.
			if (mCursor.getCount() == 0) {
				insert(baseEntity);
			} else {
				update(baseEntity,updateInSimple);
			}
		} catch (IllegalArgumentException e) {
			throw new DBException("Error When Insert", e);
		} catch (IllegalAccessException e) {
			throw new DBException("Error When Insert", e);
		} finally {
			// The cursor is closed on every path, including when a DBException is thrown.
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

	}
  
	public int update(BaseEntity baseEntity){
		return this.update(baseEntity, false);
	}

	/**
	 * 按主键更新记录，空值字段不更新；updateInSimple为true时只更新inSimple字段
	 * 
	 * @param baseEntity
	 * @param updateInSimple
	 * @return 更新的行数
	 */
	public int update(BaseEntity baseEntity,boolean updateInSimple) {
		Table tbClz = baseEntity.getClass().getAnnotation(Table.class);
		if (tbClz == null) {
			throw new DBException("Table name not defined");
		}
		String tbName = tbClz.name();
		ContentValues initialValues = new ContentValues();
		try {
			String idCol = "";
			Object idValue = null;
			Field[] declaredFields = baseEntity.getClass().getDeclaredFields();
			for (Field field : declaredFields) {
				field.setAccessible(true);
				Column columnAno = field.getAnnotation(Column.class);
				Id idAno = field.getAnnotation(Id.class);
				// Key fields are never written as values; they only supply the WHERE clause below.
				if (columnAno != null && idAno == null) {
					Class fclz = field.getType();
					Object fValue = field.get(baseEntity);
					// With updateInSimple, columns whose @Column has inSimple false are skipped
					// even when they hold a value, so a partial refresh leaves those columns as
					// stored.
					if (updateInSimple && !columnAno.inSimple()) {
						continue;
					}
					// A null value, which only a String field can have, leaves the stored column
					// unchanged rather than clearing it.
					if (fValue == null) {
						continue;
					}
					if (fclz == String.class) {
						initialValues.put(columnAno.name(), (String) fValue);
					} else if (fclz == long.class) {
						initialValues.put(columnAno.name(), (Long) fValue);
					} else if (fclz == int.class) {
						initialValues.put(columnAno.name(), (Integer) fValue);
					} else if (fclz == float.class) {
						initialValues.put(columnAno.name(), (Float) fValue);

					} else if (fclz == double.class) {
						initialValues.put(columnAno.name(), (Double) fValue);
					}
				} else if(columnAno != null && idAno != null) {
					idCol = columnAno.name();
					idValue = field.get(baseEntity);
				}
			}
			// Returns the number of rows matched by the key, or 0 when no row has it.
			return mDb.update(tbName, initialValues,idCol+"=?",new String[]{String.valueOf(idValue)});
		} catch (IllegalArgumentException e) {
			throw new DBException("Error When update", e);
		} catch (IllegalAccessException e) {
			throw new DBException("Error When update", e);
		}
	}

	public int deleteAll(Class<T> entityClass){
		Table tbClz = entityClass.getAnnotation(Table.class);
		if (tbClz == null) {
			throw new DBException("Table name not defined");
		}
		String tbName = tbClz.name();
		// A null where clause deletes every row, and the returned count is the number of rows
		// removed.
		return mDb.delete(tbName, null, null);
	}

	public ArrayList<T> query(Class<T> entityClass,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		Table tbClz = entityClass.getAnnotation(Table.class);
		if (tbClz == null) {
			throw new DBException("Table name not defined");
		}
		String tbName = tbClz.name();
		List<String> colsNames = new ArrayList<String>();
		ArrayList<T> ret = new ArrayList<T>();
		Cursor mCursor = null;
		try {
			Field[] declaredFields = entityClass.getDeclaredFields();
			// The column list is built from the fields with @Column in declared order. It also
			// tells convertToBean which fields to fill.
			for (Field field : declaredFields) {
				field.setAccessible(true);
				Column columnAno = field.getAnnotation(Column.class);
				if (columnAno != null) {
					colsNames.add(columnAno.name());
				}
			}
			mCursor = mDb.query(tbName,
					colsNames.toArray(new String[0]), selection,
					selectionArgs, groupBy,
					having, orderBy);
			// An empty cursor reports isAfterLast as true, so the loop below adds nothing and an
			// empty list is returned rather than null.
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
			}
			while(!mCursor.isAfterLast()){
				T entity = convertToBean(mCursor, entityClass, colsNames);
				ret.add(entity);
				mCursor.moveToNext();
			}
		} catch (IllegalArgumentException e) {
			throw new DBException("Error When Insert", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return ret;
	}
	
	public ArrayList<T> query(String sql, String[] selectionArgs, Class<T> entityClass){
		List<String> colsNames = new ArrayList<String>();
		
		Field[] declaredFields = entityClass.getDeclaredFields();
		for (Field field : declaredFields) {
			field.setAccessible(true);
			Column columnAno = field.getAnnotation(Column.class);
			if (columnAno != null) {
				colsNames.add(columnAno.name());
			}
		}
		Cursor mCursor = mDb.rawQuery(sql,selectionArgs);
		ArrayList<T> ret = new ArrayList<T>();
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		// Same row loop as the other query: an empty result skips it and yields an empty list.
		while(!mCursor.isAfterLast()){
			T entity = convertToBean(mCursor, entityClass, colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		
		mCursor.close();
		return ret;
	}
	
	/**
	 * 根据ID查询对象
	 * @param id
	 * @param entityClass
	 * @return
	 */
	public T queryById(long id,Class<T> entityClass){
		Table tbClz = entityClass.getAnnotation(Table.class);
		if (tbClz == null) {
			throw new DBException("Table name not defined");
		}
		String tbName = tbClz.name();
		List<String> colsNames = new ArrayList<String>();
		T entity = null;
		String idCol = "";
		Cursor mCursor = null;
		try {
			Field[] declaredFields = entityClass.getDeclaredFields();
			for (Field field : declaredFields) {
				field.setAccessible(true);
				Column columnAno = field.getAnnotation(Column.class);
				Id idAno = field.getAnnotation(Id.class);
				if (columnAno != null) {
					colsNames.add(columnAno.name());
				}
				if (columnAno != null && idAno != null) {
					idCol = columnAno.name();
				}
			}
			// Only the first matching row is mapped; null is returned when the id is absent.
			mCursor = mDb.query(tbName,
					colsNames.toArray(new String[0]), idCol+"=?",
					new String[]{String.valueOf(id)}, null,
					null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				entity = convertToBean(mCursor, entityClass, colsNames);
			}
		} catch (IllegalArgumentException e) {
			throw new DBException("Error When Insert", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return entity;
	}
	
	/**
	 * 根据字段值查询单个对象
	 * @param selection 字段名
	 * @param selectionArg
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param entityClass
	 * @return
	 */
	public T queryByField(String selection,String[] selectionArg,String groupBy,String having,String orderBy,Class<T> entityClass){
		Table tbClz = entityClass.getAnnotation(Table.class);
		if (tbClz == null) {
			throw new DBException("Table name not defined");
		}
		String tbName = tbClz.name();
		List<String> colsNames = new ArrayList<String>();
		T entity = null;
		// selection is a single column name with " = ? " appended. E.g. selection "activityid"
		// with {"7"} matches rows whose activityid is 7, and only the first row is returned, taken
		// in orderBy order when one is given.
		String fieldSelection = selection+" = ? ";
		Cursor mCursor = null;
		try {
			Field[] declaredFields = entityClass.getDeclaredFields();
			for (Field field : declaredFields) {
				field.setAccessible(true);
				Column columnAno = field.getAnnotation(Column.class);
				Id idAno = field.getAnnotation(Id.class);
				if (columnAno != null) {
					colsNames.add(columnAno.name());
				}
			}
			mCursor = mDb.query(tbName,
					colsNames.toArray(new String[0]), fieldSelection,selectionArg,
					groupBy,
					having, orderBy);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				entity = convertToBean(mCursor, entityClass, colsNames);
			}
		} catch (IllegalArgumentException e) {
			throw new DBException("Error When Insert", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return entity;
	}


	/**
	 * 映射查询结果
	 * @param mCursor
	 * @param entityClass
	 * @param colsNames
	 * @return
	 */
	public <T> T convertToBean(Cursor mCursor,
			Class entityClass, List<String> colsNames) {
		try {
			// newInstance needs an accessible no-argument constructor; otherwise the failure is
			// wrapped in a DBException.
			T entity = (T) entityClass.newInstance();
			Field[] declaredFields = entityClass.getDeclaredFields();
			for (Field field : declaredFields) {
				field.setAccessible(true);
				Column columnAno = field.getAnnotation(Column.class);
				// Fields whose column was not requested keep the values set by the constructor.
				if (columnAno != null
						&& colsNames.contains(columnAno.name())) {
					Class fclz = field.getType();
					// Columns are found by name, so their order in the cursor does not matter.
					int index = mCursor.getColumnIndex(columnAno
							.name());
					// Types are matched on the exact field type, so boxed fields such as Long or
					// Integer are not filled.
					if (fclz == String.class) {
						field.set(entity, mCursor.getString(index));
					} else if (fclz == long.class) {
						field.set(entity, mCursor.getLong(index));
					} else if (fclz == int.class) {
						field.set(entity, mCursor.getInt(index));
					} else if (fclz == float.class) {
						field.set(entity, mCursor.getFloat(index));

					} else if (fclz == double.class) {
						field.set(entity, mCursor.getDouble(index));
					}
				}
			}
			return entity;
		} catch (IllegalAccessException e) {
			throw new DBException("Error When query", e);
		} catch (InstantiationException e) {
			throw new DBException("Error When query", e);
		}

	}
}
