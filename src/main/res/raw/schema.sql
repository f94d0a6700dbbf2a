CREATE TABLE favorite (id INTEGER PRIMARY KEY, name TEXT, url TEXT, url_detail TEXT);
CREATE TABLE auto_change (id INTEGER PRIMARY KEY, title TEXT, path TEXT, count INTEGER, time INTEGER, type_timer INTEGER, random_order INTEGER, type_change INTEGER, play_status INTEGER);
CREATE TABLE auto_path (id INTEGER PRIMARY KEY, path TEXT, auto_id INTEGER);
