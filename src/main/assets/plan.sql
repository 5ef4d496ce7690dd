-- plan.db as the app's main UI creates it: the tables and columns that db/PlanHandler reads and writes.
CREATE TABLE plan (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    consumeTime INTEGER,
    fatherId INTEGER DEFAULT -1,
    isDone INTEGER DEFAULT 0,
    targetType INTEGER,
    targetFrequency INTEGER,
    targetTime INTEGER,
    repeat INTEGER,
    repeatWeekSelectedDay TEXT,
    cid INTEGER,
    sortIndex INTEGER
);
CREATE TABLE tomato (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    time INTEGER,
    startTime TEXT,
    isDone INTEGER,
    pid INTEGER,
    isManualPatchTime INTEGER,
    remarks TEXT
);
CREATE TABLE category (
    cid INTEGER PRIMARY KEY,
    name TEXT,
    sortId INTEGER
);
