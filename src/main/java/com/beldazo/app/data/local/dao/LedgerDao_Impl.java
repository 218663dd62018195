/*
 * Writes and reads rows of the transaction_history table through Room. insert runs the prepared
 * INSERT OR REPLACE inside a write transaction and returns the row id. observeRecent returns a
 * Flow that re-reads the whole table, newest first, each time the table changes. Values pass
 * through the two converter instances in both directions: the kind travels as a string, and amount
 * and qtyDelta travel as strings or NULL. Both methods go through CoroutinesRoom, so insert is a
 * suspending call and observeRecent is consumed by collecting its Flow.
 */
package com.beldazo.app.data.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.beldazo.app.data.local.EnumConverters;
import com.beldazo.app.data.local.MoneyConverters;
import com.beldazo.app.data.local.entity.LedgerKind;
import com.beldazo.app.data.local.entity.TransactionHistoryEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LedgerDao_Impl implements LedgerDao {
  // The database that every query and transaction in this class runs against.
  private final RoomDatabase __db;

  // Built once in the constructor and shared by every insert call.
  private final EntityInsertionAdapter<TransactionHistoryEntity> __insertionAdapterOfTransactionHistoryEntity;

  // Both converters are created together with the DAO, and the same objects encode on write and
  // decode on read. Stored text must therefore round-trip through them unchanged.
  private final EnumConverters __enumConverters = new EnumConverters();

  private final MoneyConverters __moneyConverters = new MoneyConverters();

  // Only sets up the insertion adapter; no database work happens until a method is called.
  public LedgerDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransactionHistoryEntity = new EntityInsertionAdapter<TransactionHistoryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid. A non-zero id
        // is inserted as given, and OR REPLACE overwrites the row that holds it.
        return "INSERT OR REPLACE INTO `transaction_history` (`id`,`kind`,`partyId`,`invoiceId`,`itemId`,`amount`,`qtyDelta`,`note`,`occurredAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Fills the nine placeholders in the column order of createQuery, so the two lists must
      // change together. The kind string and the note go through bindString, which does not accept
      // null, so an entity must carry a note and a kind that converts to a non-null string.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TransactionHistoryEntity entity) {
        statement.bindLong(1, entity.getId());
        final String _tmp = __enumConverters.ledgerKind(entity.getKind());
        statement.bindString(2, _tmp);
        if (entity.getPartyId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getPartyId());
        }
        if (entity.getInvoiceId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getInvoiceId());
        }
        if (entity.getItemId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getItemId());
        }
        // A null from the converter is stored as SQL NULL, and the read path hands that NULL back
        // to toBigDecimal as null.
        final String _tmp_1 = __moneyConverters.fromBigDecimal(entity.getAmount());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        final String _tmp_2 = __moneyConverters.fromBigDecimal(entity.getQtyDelta());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        statement.bindString(8, entity.getNote());
        // Stored as a plain integer; observeRecent sorts on this column.
        statement.bindLong(9, entity.getOccurredAt());
      }
    };
  }

  @Override
  public Object insert(final TransactionHistoryEntity row, final Continuation<? super Long> $completion) {
    // Passing true runs the callable on Room's transaction dispatcher. The explicit begin/end
    // below wraps the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
        // the finally block rolls the insert back.
        try {
          // Yields the rowid of the written row. For example, with id 0 and a highest existing
          // rowid of 7, SQLite normally assigns and returns 8.
          final Long _result = __insertionAdapterOfTransactionHistoryEntity.insertAndReturnId(row);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<TransactionHistoryEntity>> observeRecent() {
    // Every row, newest first. Rows with equal occurredAt have no fixed relative order.
    final String _sql = "SELECT * FROM transaction_history ORDER BY occurredAt DESC";
    // Zero arguments, because the query has no placeholders. The statement stays acquired for as
    // long as the flow can re-run it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow re-runs the query whenever the transaction_history table is invalidated, and false means the
    // read is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transaction_history"}, new Callable<List<TransactionHistoryEntity>>() {
      @Override
      @NonNull
      public List<TransactionHistoryEntity> call() throws Exception {
        // The cursor is closed in the finally block even when a converter throws partway through
        // the rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per run, so a missing column throws instead of
          // reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "partyId");
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceId");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfQtyDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "qtyDelta");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfOccurredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "occurredAt");
          // Sized from the cursor count.
          final List<TransactionHistoryEntity> _result = new ArrayList<TransactionHistoryEntity>(_cursor.getCount());
          // Each row becomes one entity; an empty table yields an empty list, not null.
          while (_cursor.moveToNext()) {
            final TransactionHistoryEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final LedgerKind _tmpKind;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfKind);
            _tmpKind = __enumConverters.toLedgerKind(_tmp);
            final Long _tmpPartyId;
            // The isNull check keeps a NULL id as null, because getLong would return 0 for it.
            if (_cursor.isNull(_cursorIndexOfPartyId)) {
              _tmpPartyId = null;
            } else {
              _tmpPartyId = _cursor.getLong(_cursorIndexOfPartyId);
            }
            final Long _tmpInvoiceId;
            if (_cursor.isNull(_cursorIndexOfInvoiceId)) {
              _tmpInvoiceId = null;
            } else {
              _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
            }
            final Long _tmpItemId;
            if (_cursor.isNull(_cursorIndexOfItemId)) {
              _tmpItemId = null;
            } else {
              _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            }
            final BigDecimal _tmpAmount;
            final String _tmp_1;
            // Null text is passed on to toBigDecimal; what comes back for null is up to the
            // converter.
            if (_cursor.isNull(_cursorIndexOfAmount)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAmount);
            }
            _tmpAmount = __moneyConverters.toBigDecimal(_tmp_1);
            final BigDecimal _tmpQtyDelta;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfQtyDelta)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfQtyDelta);
            }
            _tmpQtyDelta = __moneyConverters.toBigDecimal(_tmp_2);
            final String _tmpNote;
            // Read without a null check, matching bind, which cannot write NULL into note.
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final long _tmpOccurredAt;
            _tmpOccurredAt = _cursor.getLong(_cursorIndexOfOccurredAt);
            _item = new TransactionHistoryEntity(_tmpId,_tmpKind,_tmpPartyId,_tmpInvoiceId,_tmpItemId,_tmpAmount,_tmpQtyDelta,_tmpNote,_tmpOccurredAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement only once the callable is garbage-collected, that is, after
      // the flow no longer holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reports no converters that Room must supply from outside; both converters are constructed in
  // this class's own fields.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
