with Greet, Tools.Math;

procedure Main is
begin
   Greet.Hello (Tools.Math.Twice (2));
end Main;
