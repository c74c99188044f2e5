/*
 * Writes TestBean objects through an ObjectBox cursor. putBean converts the optional test value to
 * its stored string with a TestBean.Test converter and passes the id and that one property to the
 * collect call. It then writes the returned id back onto the bean. The nested factory, reached
 * through TestBean_, creates this cursor for a given transaction.
 */
package com.zalsator.blueshark;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * Cursor for "TestBean".
 */
public final class TestBeanCursor extends Cursor<TestBean> {
    /**
     * One converter instance is reused for every put made through this cursor.
     */
    private final TestBean.Test testHolder = new TestBean.Test();

    private static final int __ID_test = TestBean_.test.id;

    public TestBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TestBean_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TestBean entity) {
        return getBeanId(entity);
    }

    @Override
    public final long put(TestBean entity) {
        return putBean(entity);
    }

    public final long getBeanId(TestBean entity) {
        return idGetter.getId(entity);
    }

    public final long putBean(TestBean bean) {
        TestBean.TestData testHolder = bean.getTest();
        // A zero property id marks the slot as unused, so a null test value is left out instead of
        // being passed to the converter.
        int __id2 = testHolder != null ? __ID_test : 0;
        long __assignedPk = collect313311(cursor, bean.getId(),
                3, __id2, __id2 != 0 ? this.testHolder.convertToDatabaseValue(testHolder) : null, 0, null, 0, null,
                0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0,
                0, 0.0f, 0, 0.0d);
        // collect returns the id it used. For a new bean with id 0 this is the freshly assigned
        // id, and writing it back makes later puts update the same record.
        bean.setId(__assignedPk);
        return __assignedPk;
    }
    private static final TestBean_.TestBeanIdGetter idGetter = TestBean_.__ID_GETTER;
    /**
     * Internal usage only.
     */
    @io.objectbox.annotation.apihint.Internal
    static final class TestBeanCursorFactory implements io.objectbox.internal.CursorFactory<TestBean> {
        @Override
        public Cursor<TestBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TestBeanCursor(tx, cursor, boxStore);
        }
    }
}
