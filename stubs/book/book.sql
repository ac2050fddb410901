-- The sample book's database, as the app creates it (DatabaseDAO and MainActivity), at version 5.
PRAGMA user_version = 5;
create table isupdate (id integer primary key autoincrement, updatecode text not null, updatedate text not null, checkdate text not null);
create table isactive (id integer primary key autoincrement, activestatus text, activecode text );
create table audio (id integer primary key AUTOINCREMENT, fileName text);
create table coordinate (id integer primary key AUTOINCREMENT, xOne real not null, yOne real not null, xTwo real not null, yTwo real not null, pageID integer, audioID integer);
create table page (id integer primary key AUTOINCREMENT, ImageFileName text not null);
create table content (id integer primary key AUTOINCREMENT, Name text, pageID integer);

insert into isupdate (updatecode, updatedate, checkdate) values ('1', '10Dec2026', '10 Dec 2026');
insert into page (ImageFileName) values ('page1.png'), ('page2.png'), ('page3.png');
insert into content (Name, pageID) values ('The family', 1), ('Friends', 2), ('The end', 3);
insert into audio (fileName) values ('hello.wav'), ('friend.wav'), (NULL);
-- pictures are 320 x 240: two rectangles on page 1 (the second has no audio file), one on page 2
insert into coordinate (xOne, yOne, xTwo, yTwo, pageID, audioID) values
    (20, 20, 150, 220, 1, 1),
    (170, 20, 300, 220, 1, 3),
    (20, 20, 300, 220, 2, 2);
